package com.galribex.adapters;

import android.content.Context;
import android.util.Log;

import com.galribex.AdViewLayout;
import com.galribex.util.Signer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the com.galribex ad SDK's Suizong ad controller: the ad service is not rebuilt, so it serves
 * no real ads and does no network. A request answers with an empty ad (result "1"), showing it
 * puts a plain "Ad" bar on the layout and reports the impression (a click on the bar reports the
 * click), and a report only logs what it would send.
 */
public class AdController {

	static String ip = "";

	final Context mContext;
	final WeakReference<AdViewLayout> layoutReference;
	final AppConfig appConfig = new AppConfig();
	final String uuid = UUID.randomUUID().toString();
	final String checkKey;
	AdInfo adResult;
	AdInfo currentAd;

	public AdController(AdViewLayout layout, String checkKey) {
		this.mContext = layout.getContext();
		this.layoutReference = new WeakReference<AdViewLayout>(layout);
		this.checkKey = checkKey;
	}

	void requestAd(AdViewLayout layout, String key) {
		appConfig.appKey = key;
		adResult = new AdInfo();
		adResult.resultCode = "1";
	}

	void showAd() {
		AdViewLayout layout = layoutReference.get();
		if (layout != null) {
			currentAd = adResult;
			layout.showBar("Ad").setOnClickListener(v -> new ClickReportThread(this).start());
			new ImpressionThread(this).start();
		}
	}

	/** The parameters' signature: the MD5 of the parameters sorted by name. */
	String makePcheck(HashMap<String, String> params) {
		return Signer.sign(new TreeMap<String, String>(params).toString());
	}

	void report(HashMap<String, String> params, String type) {
		Log.d("AdView SDK v1.8.8", "no ad service here, report " + type + ": " + params);
	}

	static final class AppConfig {
		String appKey;
	}

	final class AdInfo {
		final AdController adController = AdController.this;
		String resultCode;
		String adId;
		String updateTime;
		String sid;
		String downloadUrl;
	}
}
