// Stand-in for the Appboy library's news feed screen (a marketing service, not rebuilt): no cards
// reach it here, so it lists none.
package com.appboy.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AppboyFeedActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("News");
		TextView empty = new TextView(this);
		empty.setText("No news yet");
		empty.setPadding(32, 32, 32, 32);
		setContentView(empty);
	}
}
