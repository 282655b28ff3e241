/*
 * Checks the picker screen's slide-in menu and what its entries start: the store page, a share
 * chooser, the news feed and the feedback form. It also checks how launch extras add bonuses and
 * start the feed and a link. started takes intents one by one from the app's record of started
 * activities. tap sends a down and an up at one point, so views see a tap rather than a drag.
 */
package com.brinono.placemyface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.appboy.ui.activities.AppboyFeedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

	static Intent started() {
		// Each call removes the intent it returns, so repeated calls walk through the starts; null
		// means nothing more was started.
		return shadowOf(Device.app()).getNextStartedActivity();
	}

	static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up share one time and point, so no movement or delay is seen between them.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void menuSlidesInAndATapOnTheContentSlidesItBack() throws Exception {
		PickerActivity picker = Device.startApp(null);
		View content = picker.findViewById(R.id.main);
		View menuButton = picker.findViewById(R.id.newsMore);
		// The menu starts hidden.
		assertTrue(!menuButton.isShown());
		picker.findViewById(R.id.menu).performClick();
		Device.idle(100);
		assertTrue(menuButton.isShown());
		// An open menu shows as a shift of the content's parent along x.
		assertNotEquals(0f, ((View) content.getParent()).getTranslationX());
		Device.save(picker, "menu");
		ViewGroup root = (ViewGroup) picker.findViewById(android.R.id.content);
		// A tap 10 pixels from the right edge lands on the shifted content and slides the menu
		// back to translation 0.
		tap(root, root.getWidth() - 10, 200);
		assertEquals(0f, ((View) content.getParent()).getTranslationX(), 0);
		assertTrue(!menuButton.isShown());
	}

	@Test
	public void rateUsOpensStorePageAndTellAFriendSendsTheLink() throws Exception {
		PickerActivity picker = Device.startApp(null);
		picker.findViewById(R.id.rateUs).performClick();
		Intent rate = started();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// Rate us opens the app's store page by its market URI.
		assertEquals("market://details?id=com.brinono.placemyface", rate.getDataString());
		picker.findViewById(R.id.tellFriend).performClick();
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Tell a friend wraps a send intent carrying the web store link in a chooser.
		assertEquals("https://play.google.com/store/apps/details?id=com.brinono.placemyface", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void newsOpensTheNewsFeed() throws Exception {
		PickerActivity picker = Device.startApp(null);
		picker.findViewById(R.id.newsMore).performClick();
		AppboyFeedActivity feed = Device.next(1000);
		Device.save(feed, "news");
	}

	@Test
	public void feedbackOpensWithItsTitleAndSendCloses() throws Exception {
		PickerActivity picker = Device.startApp(null);
		picker.findViewById(R.id.feedback).performClick();
		FragmentActivity feedback = Device.next(1000);
		assertEquals("Place My Face Feedback", feedback.getTitle().toString());
		Device.save(feedback, "feedback");
		View form = feedback.getSupportFragmentManager().findFragmentById(R.id.com_appboy_feedback).getView();
		// The form's second child is the Send button, and pressing it closes the feedback screen.
		Button send = (Button) ((ViewGroup) form).getChildAt(1);
		assertEquals("Send", send.getText().toString());
		send.performClick();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void launchExtrasGiveBonusesOpenTheFeedAndTheLink() throws Exception {
		Bundle extras = new Bundle();
		extras.putString(AppBoyIntegrate.GIFT, "3");
		extras.putString(AppBoyIntegrate.NEWS_FEED, "true");
		extras.putString(AppBoyIntegrate.DEEP_LINK, "https://example.com/offer");
		PickerActivity picker = Device.startApp(extras);
		// The gift of 3 raises the bonus from 5 (the amount with no extras) to 8. The bonus text
		// shows it, and it is stored under the com.brinono.pmf.b key.
		assertEquals("8 Bonus", ((TextView) picker.findViewById(R.id.bonusText)).getText().toString());
		assertEquals(8, App.get().readIntegerFromMemory(picker, "com.brinono.pmf.b"));
		// The most recent start comes first: the link, then the feed.
		Intent link = started();
		// The deep link starts as a VIEW intent for its URL.
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://example.com/offer", link.getDataString());
		assertEquals(AppboyFeedActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void noLaunchExtrasDoNothing() throws Exception {
		Device.startApp(new Bundle());
		// An empty bundle leaves the bonus at 5 and starts no activity.
		assertEquals(5, App.get().getBonusAmount());
		assertEquals(null, started());
	}
}
