package com.galribex.adapters;

import java.util.HashMap;

import com.galribex.util.Signer;

//“上报曝光数”的线程
final class ImpressionThread extends Thread {

	private AdController adController;

	ImpressionThread(AdController adController) {
		this.adController = adController;
	}

	@Override
	public final void run() {
		// Fields are read from currentAd when run executes, not when the thread is built.
		HashMap<String, String> impressionMap = new HashMap<String, String>();
		impressionMap.put("adid", adController.currentAd.adId);
		impressionMap.put("updatetime", adController.currentAd.updateTime);
		impressionMap.put("sid", adController.currentAd.sid);
		impressionMap.put("appkey", adController.appConfig.appKey);
		impressionMap.put("uuid", adController.uuid);
		impressionMap.put("client", "2");
		impressionMap.put("ip", AdController.ip);
		// pcheck is computed before it is added, so it covers only the fields above; icheck then
		// signs pcheck joined with the controller's checkKey.
		String check = adController.makePcheck(impressionMap);
		impressionMap.put("pcheck", check);
		check = Signer.sign(check + adController.checkKey);
		impressionMap.put("icheck", check);
		adController.report(impressionMap, "imps");
	}
}
