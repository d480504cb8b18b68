/*
 * Runs the update flow's view steps on the activity's handler, switching on the message code. It
 * decides whether to prompt for an update, drives the progress and download views, installs a
 * finished APK, shows errors and clears downloader when a download ends. When the update finishes
 * it builds the menu, but no sooner than four seconds after startTime.
 */
package com.talsavia.ptsdk.activity;

import android.os.Handler;
import android.os.Message;

import com.talsavia.ptsdk.ui.DownloadProgressView;
import com.talsavia.ptsdk.ui.UpdateCheckView;
import com.talsavia.ptsdk.utils.LogUtils;
import com.talsavia.ptsdk.utils.StorageUtils;

import java.io.File;

class MainMessageHandler extends Handler {
	MainMessageHandler(PTMainActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message message) {
		LogUtils.logInfo("PTHandler", "handleMessage, msg=" + message.what);
			switch (message.what) {
			default:
				break;
			case 2001:
				LogUtils.logInfo("PTHandler",
						"DownloadUrl: " + this.activity.downloadUrl + ", Size: "
								+ this.activity.downloadSize);
				// UpdateCheckThread leaves downloadUrl null when no newer version is found or the
				// check fails, so the resource update goes on without a prompt.
				if (this.activity.downloadUrl == null) {
					this.activity.startResourceUpdate();
				} else {
					this.activity.addOverlay(new UpdateCheckView(this.activity, this.activity.handler, new DownloadResultCallback(this.activity)));
				}
				break;
			case 2002:
				LogUtils.logInfo("PTHandler", "Progress: " + message.arg1 + "/"
						+ message.arg2);
				// The cast assumes that a non-null overlayView is a DownloadProgressView whenever
				// these messages arrive.
				if (this.activity.overlayView == null)
					break;
				// A total of zero gives no usable ratio, so progress shows as 1 of 100 instead.
				if (message.arg2 == 0)
					((DownloadProgressView) this.activity.overlayView)
							.updateProgress(1L, 100L);
				else
					((DownloadProgressView) this.activity.overlayView)
							.updateProgress(message.arg1, message.arg2);
				break;
			case 2003:
				LogUtils.logInfo("PTHandler", "Download Start: " + message.arg1);
				break;
			case 2004:
				LogUtils.logInfo("PTHandler", "Install APK: " + message.arg1);
				// A download may still carry the _tmp suffix; it is renamed to apkBaseName before
				// install.
				File tmpFile = new File(this.activity.saveDir
						+ this.activity.apkBaseName + "_tmp");
				if (tmpFile.exists())
					tmpFile.renameTo(new File(this.activity.saveDir
							+ this.activity.apkBaseName));
				StorageUtils.installApk(this.activity.saveDir
						+ this.activity.apkBaseName);
				this.activity.finish();
				break;
			case 2005:
				if (message.obj != null)
					this.activity.downloadView.setDownloadedSize(
							((Float) message.obj).floatValue());
				break;
			case 2006:
				// Clearing downloader lets the next more-games click start a fresh download.
				this.activity.removeOverlay(this.activity.downloadView);
				this.activity.downloader = null;
				break;
			case 3001:
				LogUtils.logInfo("PTHandler", "Download Err: " + message.arg1);
				// arg1 picks the error text; 1 and 3 have their own texts, and other values share
				// the default.
				if (message.arg1 == 1)
					this.activity.showUpdateError("文件校验错误");
				else if (message.arg1 == 1)
					this.activity.showUpdateError("网络错误");
				else if (message.arg1 == 3)
					this.activity.showUpdateError("文件读写错误");
				else
					this.activity.showUpdateError("网络错误");
				break;
			case 1688:
				LogUtils.logInfo("PTHandler", "Update finished!!");
				// Example: if the update ends 1500 ms after startTime, the start is posted 2500 ms
				// later; past 4000 ms, the menu is built at once.
				long elapsed = System.currentTimeMillis() - this.activity.startTime;
				if (elapsed > 4000L)
					this.activity.buildMenu();
				else
					this.activity.postDelayedStart(4000L - elapsed);
				break;

			case 2007:
				this.activity.removeOverlay(this.activity.downloadView);
				this.activity.downloader = null;
				this.activity.showDownloadFailed();
				break;
			}
	}

	final PTMainActivity activity;
}
