package com.brinono.placemyface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.appboy.ui.activities.AppboyFeedActivity;

/**
 * Reads what a push notification carries in the launch extras, and opens the news feed and the
 * feedback screen. The extras: "gift" (a number of bonuses), "newsfeed" ("true" opens the news
 * feed) and "deeplink" (a link to open).
 */
public class AppBoyIntegrate {

	public static final String GIFT = "gift";
	public static final String NEWS_FEED = "newsfeed";
	public static final String DEEP_LINK = "deeplink";

	private Context context;

	public AppBoyIntegrate(Context context) {
		this.context = context.getApplicationContext();
	}

	public void checkGift(Bundle extras) {
		Object gift = extras == null ? null : extras.get(GIFT);
		if (gift != null) {
			int bonusAmount = App.get().getBonusAmount() + Integer.parseInt(gift.toString());
			App.get().setBonusAmount(bonusAmount);
			App.get().writeIntegerToMemory(context, "com.brinono.pmf.b", bonusAmount);
		}
	}

	public boolean checkNewsFeed(Bundle extras) {
		return extras != null && "true".equals(String.valueOf(extras.get(NEWS_FEED)));
	}

	public void newsMore(Activity activity) {
		activity.startActivity(new Intent(activity, AppboyFeedActivity.class));
	}

	public void checkDeepLink(Bundle extras) {
		String link = extras == null ? null : extras.getString(DEEP_LINK);
		if (link != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public void sendFeedback(Activity activity) {
		activity.startActivity(new Intent(activity, FeedbackFragmentActivity.class));
	}
}
