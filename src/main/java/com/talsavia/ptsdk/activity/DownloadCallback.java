package com.talsavia.ptsdk.activity;

import android.os.Message;

import com.talsavia.ptsdk.utils.DownloadListener;
import com.talsavia.ptsdk.utils.StorageUtils;
import com.talsavia.ptsdk.utils.UpgradeInfo;

class DownloadCallback implements DownloadListener {
	DownloadCallback(PTMainActivity activity) {
		this.activity = activity;
	}

	public void onComplete(String paramString) {
		StorageUtils.installApk(paramString);
		Message localMessage = Message.obtain();
		localMessage.what = 2006;
		this.activity.handler.sendMessage(localMessage);
	}

	public void onError(int paramInt) {
		Message localMessage = Message.obtain();
		localMessage.what = 2007;
		this.activity.handler.sendMessage(localMessage);
	}

	public void onProgress(float paramFloat) {
		Message localMessage = Message.obtain();
		localMessage.what = 2005;
		localMessage.obj = Float.valueOf(paramFloat);
		this.activity.handler.sendMessage(localMessage);
	}

	public void onUpdateInfo(UpgradeInfo paramUpgradeInfo) {
		this.activity.updateHelper = paramUpgradeInfo;
		this.activity.downloader.startDownload(this.activity.updateHelper.url,
				this.activity.getFilesDir().getParent() + "/" + "pt.apk", this.activity.updateHelper.sign);
	}

	final PTMainActivity activity;
}
