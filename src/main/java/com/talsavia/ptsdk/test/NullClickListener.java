/*
 * Click listener that keeps a reference to its activity but does nothing on click; TestActivity
 * attaches it to its game-over button.
 */
package com.talsavia.ptsdk.test;

import android.view.View;

class NullClickListener implements View.OnClickListener
{
	final TestActivity activity;
	
	NullClickListener(TestActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
	}
}
