/*
 * Callback interface through which a download reports progress, numeric error codes and the
 * finished file path.
 */
package com.talsavia.ptsdk.utils;

public interface DownloadListener {
	public void onUpdateInfo(UpgradeInfo ui);
	public void onProgress(float progress);
	public void onError(int code);
	public void onComplete(String filePath);
}
