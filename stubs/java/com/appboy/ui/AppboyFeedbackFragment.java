// Stand-in for the Appboy library's feedback form (a marketing service, not rebuilt): a message
// box and a Send button that reports to the FeedbackFinishedListener; the message goes nowhere.
package com.appboy.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class AppboyFeedbackFragment extends Fragment {

	public interface FeedbackFinishedListener {
		void onFeedbackFinished();
	}

	private FeedbackFinishedListener listener;

	public void setFeedbackFinishedListener(FeedbackFinishedListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		EditText message = new EditText(getActivity());
		message.setHint("Your message");
		message.setMinLines(4);
		layout.addView(message);
		Button send = new Button(getActivity());
		send.setText("Send");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onFeedbackFinished();
				}
			}
		});
		layout.addView(send);
		return layout;
	}
}
