package com.brinono.placemyface;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Tells how many bonuses the user has and what a bonus is for.
 */
public class BonusDialog {

	private Context context;

	public BonusDialog(Context context) {
		this.context = context;
	}

	public void show() {
		new AlertDialog.Builder(context)
				.setTitle(App.get().getBonusAmount() + " Bonus")
				.setMessage("One bonus unlocks one locked frame.")
				.setPositiveButton("OK", null)
				.show();
	}
}
