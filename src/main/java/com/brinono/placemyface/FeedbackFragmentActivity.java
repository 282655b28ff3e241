/*
 * Shows a feedback screen built from the Appboy feedback fragment in its layout, and closes itself
 * once that fragment reports the feedback as finished.
 */
package com.brinono.placemyface;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.appboy.ui.AppboyFeedbackFragment;

public class FeedbackFragmentActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated feedback layout takes on its
        // styling.
        setTheme(R.style.Appboy_Feedback);
        setContentView(R.layout.com_appboy_feedback_activity);
        this.setTitle("Place My Face Feedback");
        AppboyFeedbackFragment f = (AppboyFeedbackFragment) this.getSupportFragmentManager().findFragmentById(R.id.com_appboy_feedback);
        // Close the activity when feedback is sent.
        f.setFeedbackFinishedListener(new AppboyFeedbackFragment.FeedbackFinishedListener() {
            @Override
            public void onFeedbackFinished() {
                finish();
            }
        });
    }
}
