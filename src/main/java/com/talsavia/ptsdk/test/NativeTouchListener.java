package com.talsavia.ptsdk.test;

import android.view.MotionEvent;
import android.view.View;

/**
 * TestNativeActivity's touch image: hands each touch to the screen, which logs it into its title
 * view.
 */
class NativeTouchListener implements View.OnTouchListener
{
	final TestNativeActivity activity;
	
	NativeTouchListener(TestNativeActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the touch, so this view keeps receiving the rest of the gesture.
		activity.onTouchEvent(event);
		return true;
	}
}
