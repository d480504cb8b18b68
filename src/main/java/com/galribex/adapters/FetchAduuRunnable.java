package com.galribex.adapters;

import android.util.Log;

import com.galribex.AdViewLayout;
import com.galribex.AdViewTargeting;
import com.galribex.config.AdNetworkConfig;

final class FetchAduuRunnable implements Runnable
{
	private AduuAdapter adapter;
	private AdNetworkConfig networkConfig;

	/**
	 * constructor
	 *
	 * @param adapter the Aduu adapter that fetches the ad.
	 * @param networkConfig the ad network configuration.
	 */
	public FetchAduuRunnable( AduuAdapter adapter, AdNetworkConfig networkConfig )
	{
		this.adapter = adapter;
		this.networkConfig = networkConfig;
	}

	/**
	 * the runnable for fetching an Aduu ad
	 */
	@Override
	public final void run()
	{
		if (AdViewTargeting.getRunMode() == AdViewTargeting.RunMode.TEST)
		{
			Log.d( "AdView SDK v1.8.8", "FetchAduuADRunnable");
		}
		// The adapter holds the layout through a reference that may already be cleared; if so,
		// nothing is fetched and no rollover happens.
		AdViewLayout adViewLayout = adapter.layoutReference.get();
		if( adViewLayout != null )
		{
			adapter.fetchAd(adViewLayout);
			// no ad fetched: roll over to the next network
			if (adapter.adResult == null)
			{
				if (AdViewTargeting.getRunMode() == AdViewTargeting.RunMode.TEST)
				{
					Log.d( "AdView SDK v1.8.8", "FetchAduuAD failure");
				}
				// A null result after fetchAd means no ad; reset the priority rollover and rotate
				// to the next network.
				adViewLayout.adViewManager.resetRollover_pri();
				adViewLayout.rotateThreadedPri();
			}
				
		}
	}
}
