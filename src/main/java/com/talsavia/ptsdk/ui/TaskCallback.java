package com.talsavia.ptsdk.ui;

/**
 * Callback of the download progress view's button (cancel, or enter the game after an error).
 */
public interface TaskCallback {
	/**
	 * One call serves both of the button's meanings.
	 */
	void onCancel();
}
