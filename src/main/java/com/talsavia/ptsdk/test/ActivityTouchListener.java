package com.talsavia.ptsdk.test;

import android.view.MotionEvent;
import android.view.View;

/**
 * TestActivity's touch image: hands each touch to the screen, which logs it into its title view.
 */
class ActivityTouchListener implements View.OnTouchListener
{
	final TestActivity activity;
	
	ActivityTouchListener(TestActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the touch, so the view keeps getting the gesture's later events.
		activity.onTouchEvent(event);
		return true;
	}
}
