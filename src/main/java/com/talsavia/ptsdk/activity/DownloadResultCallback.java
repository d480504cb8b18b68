/*
 * Answers the update prompt. Cancel drops the prompt and goes on with the resource update. Confirm
 * replaces the prompt with a progress view, then either installs an APK already in saveDir whose
 * MD5 matches apkSign, or clears stale files and starts a fresh download.
 */
package com.talsavia.ptsdk.activity;

import com.talsavia.ptsdk.manager.AppConfig;
import com.talsavia.ptsdk.ui.DownloadProgressView;
import com.talsavia.ptsdk.ui.UpdateListener;
import com.talsavia.ptsdk.utils.LogUtils;
import com.talsavia.ptsdk.utils.Md5Utils;
import com.talsavia.ptsdk.utils.StorageUtils;

import java.io.File;

class DownloadResultCallback implements UpdateListener {
	DownloadResultCallback(PTMainActivity activity) {
		this.activity = activity;
	}

	public void onCancel() {
		this.activity.removeOverlay(this.activity.overlayView);
		this.activity.startResourceUpdate();
	}

	public void onConfirm() {
		this.activity.removeOverlay(this.activity.overlayView);
		this.activity.addOverlay(new DownloadProgressView(this.activity,
				this.activity.handler, new TaskFinishCallback(this.activity)));
		// Without a saveDir no download can start, so only the error is shown.
		if (this.activity.saveDir == null) {
			this.activity.showUpdateError("存储空间不足");
		} else {
			LogUtils.logInfo(PTMainActivity.logTag,
					"FileSize:" + this.activity.downloadSize
							+ ", Download Path:" + this.activity.saveDir);
			File apkFile = new File(this.activity.saveDir + this.activity.apkBaseName);
			if (apkFile.exists()) {
				if (Md5Utils.verifyMd5(this.activity.apkSign,
						this.activity.saveDir + this.activity.apkBaseName)) {
					StorageUtils.installApk(this.activity.saveDir
							+ this.activity.apkBaseName);
					// The activity finishes once the APK is handed over, and return skips the
					// fresh download below.
					this.activity.finish();
					return;
				} else {
					// On an MD5 mismatch, files in saveDir starting with the package name are
					// removed; apkBaseName starts with that name, as UpdateCheckThread builds it.
					StorageUtils.deleteFilesWithPrefix(this.activity.saveDir,
							AppConfig.packageName);
				}

			}
			this.activity.startDownload();
		}
	}

	final PTMainActivity activity;
}
