package com.talsavia.ptsdk.test;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.privenex.games.namnunmario.R;

/**
 * The quit button: asks "Quit game" in a dialog; its OK button closes the test screen, Cancel
 * only closes the dialog.
 */
class DialogClickListener implements View.OnClickListener, DialogInterface.OnClickListener
{
	final TestActivity activity;
	
	DialogClickListener(TestActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.quit_game_dialog_title)
				.setMessage(R.string.quit_game_dialog_message)
				.setPositiveButton(R.string.quit_game_dialog_ok, this)
				.setNegativeButton(R.string.quit_game_dialog_cancel, null)
				.show();
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button registers this listener, so any call here means OK; which is
		// not read.
		activity.finish();
	}
}
