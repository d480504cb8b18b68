/*
 * Runnable that passes its stored data string to the AduuAdapter's displayAd, logging first in
 * TEST run mode.
 */
package com.galribex.adapters;

import android.util.Log;

import com.galribex.AdViewTargeting;

final class DisplayAduuRunnable implements Runnable
{
	private String data;
	private AduuAdapter adapter;
	
	public DisplayAduuRunnable(AduuAdapter adapter,String data)
	{
		this.adapter = adapter;
		this.data = data;
	}
	
	@Override
	public final void run()
	{
		// The debug log is written only in TEST run mode.
		if (AdViewTargeting.getRunMode() == AdViewTargeting.RunMode.TEST)
		{
			Log.d( "AdView SDK v1.8.8", "DisplayAduuADRunnable");
		}
		adapter.displayAd(data);
	}
}
