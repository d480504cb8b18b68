package com.talsavia.ptsdk.ui;

/**
 * Called by DownloadView on the down press of a confirm or gamepad button.
 */
public interface ActionListener {
	public abstract void onAction();
}
