/*
 * Cancel handler for the download progress view: it stops updateTask if one exists, removes the
 * current overlay and continues with the resource update.
 */
package com.talsavia.ptsdk.activity;

import com.talsavia.ptsdk.ui.TaskCallback;

class TaskFinishCallback implements TaskCallback {
	TaskFinishCallback(PTMainActivity activity) {
		this.activity = activity;
	}

	public void onCancel() {
		if (this.activity.updateTask != null)
			this.activity.updateTask.stop();
		this.activity.removeOverlay(this.activity.overlayView);
		this.activity.startResourceUpdate();
	}

	final PTMainActivity activity;
}
