package com.talsavia.ptsdk.test;

import android.view.MotionEvent;
import android.view.View;

/**
 * TestActivity2's touch image: hands each touch to the screen, which logs it and opens
 * GrapeFullBaseOriginalActivity.
 */
class Activity2TouchListener implements View.OnTouchListener
{
	final TestActivity2 activity;
	
	Activity2TouchListener(TestActivity2 activity) {
		this.activity = activity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.onTouchEvent(event);
		// Returning true consumes the touch, so this view keeps receiving the rest of the gesture.
		return true;
	}
}
