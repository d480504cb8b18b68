/*
 * Dialog button handler that starts DownloadService with the ad's download URL under the extra key
 * adview_url, using the owning controller's context; the pressed button is ignored.
 */
package com.galribex.adapters;

import android.content.DialogInterface;
import android.content.Intent;

import com.galribex.DownloadService;

final class DownloadClickListener implements DialogInterface.OnClickListener {

	private AdController.AdInfo adInfo;

	DownloadClickListener(AdController.AdInfo adInfo) {
		this.adInfo = adInfo;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(this.adInfo.adController.mContext, DownloadService.class);
		intent.putExtra("adview_url", this.adInfo.downloadUrl);
		this.adInfo.adController.mContext.startService(intent);
	}

}
