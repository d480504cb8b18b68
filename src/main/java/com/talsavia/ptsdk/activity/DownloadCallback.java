/*
 * Passes download events from UpgradeHelper on to the activity: each progress, completion or error
 * becomes a Message sent to the activity's handler, which then does the view work. When upgrade
 * info arrives, it is stored on the activity and the download starts at once, to pt.apk in the
 * parent of the files directory.
 */
package com.talsavia.ptsdk.activity;

import android.os.Message;

import com.talsavia.ptsdk.utils.DownloadListener;
import com.talsavia.ptsdk.utils.StorageUtils;
import com.talsavia.ptsdk.utils.UpgradeInfo;

class DownloadCallback implements DownloadListener {
	DownloadCallback(PTMainActivity activity) {
		this.activity = activity;
	}

	public void onComplete(String filePath) {
		// The APK goes to the installer first; the handler's case 2006 then only removes
		// downloadView and clears downloader.
		StorageUtils.installApk(filePath);
		Message message = Message.obtain();
		message.what = 2006;
		this.activity.handler.sendMessage(message);
	}

	public void onError(int code) {
		Message message = Message.obtain();
		message.what = 2007;
		this.activity.handler.sendMessage(message);
	}

	public void onProgress(float progress) {
		Message message = Message.obtain();
		message.what = 2005;
		// Progress is boxed into obj, because handler case 2005 skips any message whose obj is
		// null.
		message.obj = Float.valueOf(progress);
		this.activity.handler.sendMessage(message);
	}

	public void onUpdateInfo(UpgradeInfo upgradeInfo) {
		this.activity.upgradeInfo = upgradeInfo;
		this.activity.downloader.startDownload(this.activity.upgradeInfo.url,
				this.activity.getFilesDir().getParent() + "/" + "pt.apk", this.activity.upgradeInfo.sign);
	}

	final PTMainActivity activity;
}
