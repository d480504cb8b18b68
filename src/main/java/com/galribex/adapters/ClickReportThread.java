package com.galribex.adapters;

import android.util.Log;

import com.galribex.util.Signer;

import java.util.HashMap;

/**
 * Sends one click report per thread start. Every value is read from the owner only when run
 * executes, so the owner's request fields must be set before start.
 */
final class ClickReportThread extends Thread {
	private AdController owner;

	ClickReportThread(AdController owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		Log.d("AdView SDK v1.8.8", "click");
		HashMap parasMap = new HashMap();
		parasMap.put("adid", this.owner.currentAd.adId);
		parasMap.put("updatetime", this.owner.currentAd.updateTime);
		parasMap.put("sid", this.owner.currentAd.sid);
		parasMap.put("appkey", this.owner.appConfig.appKey);
		parasMap.put("uuid", this.owner.uuid);
		parasMap.put("client", "2");
		parasMap.put("ip", AdController.ip);
		// pcheck is derived from the parameters; icheck additionally covers the key
		String pcheckString = this.owner.makePcheck(parasMap);
		// A null pcheck is appended as the text "null" instead of throwing.
		String icheckString = Signer.sign(pcheckString + this.owner.checkKey);
		parasMap.put("pcheck", pcheckString);
		parasMap.put("icheck", icheckString);
		// Both checks must be added before reporting because they are computed from the map's
		// other entries.
		this.owner.report(parasMap, "click");
	}
}
