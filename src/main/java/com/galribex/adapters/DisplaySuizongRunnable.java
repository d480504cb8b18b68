/*
 * Runnable that calls showAd on its AdController; FetchSuizongRunnable posts it to the layout's
 * handler after a request whose result code is "1".
 */
package com.galribex.adapters;

import android.util.Log;

import com.galribex.AdViewTargeting;

final class DisplaySuizongRunnable implements Runnable
{
	private AdController controller;

	public DisplaySuizongRunnable(AdController controller)
	{
		this.controller = controller;
	}

	@Override
	public final void run()
	{
		if (AdViewTargeting.getRunMode() == AdViewTargeting.RunMode.TEST)
		{
			Log.d( "AdView SDK v1.8.8", "DisplaySuizongADRunnable");
		}
		controller.showAd();
	}
}
