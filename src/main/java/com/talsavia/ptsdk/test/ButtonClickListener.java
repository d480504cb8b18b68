package com.talsavia.ptsdk.test;

import android.content.Intent;
import android.view.View;

/**
 * The start button: starts this package's game, the activity answering ptsdk.action.ORIGINAL_MAIN
 * that TestActivity lists.
 */
class ButtonClickListener implements View.OnClickListener
{
	final TestActivity activity;
	
	ButtonClickListener(TestActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent("ptsdk.action.ORIGINAL_MAIN");
		// Tying the intent to this package stops another app's activity with the same action from
		// answering it.
		intent.setPackage(activity.getPackageName());
		activity.startActivity(intent);
	}
}
