/*
 * Callback interface with two handlers, onClick and onUnclick, each given the MotionEvent.
 */
package com.brinono.placemyface.callback;

import android.view.MotionEvent;

public interface TouchDetectorCallback {
	public void onClick(MotionEvent event);
	public void onUnclick(MotionEvent event);
}
