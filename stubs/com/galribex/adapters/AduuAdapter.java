package com.galribex.adapters;

import com.galribex.AdViewLayout;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the com.galribex ad SDK's Aduu adapter: the ad service is not rebuilt and nothing goes over
 * the network, so a fetch finds no ad (adResult stays null and the layout rolls over); an ad
 * handed to displayAd shows as a plain bar with its text.
 */
public class AduuAdapter {

	final WeakReference<AdViewLayout> layoutReference;
	String adResult;

	public AduuAdapter(AdViewLayout layout) {
		this.layoutReference = new WeakReference<AdViewLayout>(layout);
	}

	void fetchAd(AdViewLayout layout) {
		adResult = null;
	}

	void displayAd(String data) {
		AdViewLayout layout = layoutReference.get();
		if (layout != null) {
			layout.showBar(data);
		}
	}
}
