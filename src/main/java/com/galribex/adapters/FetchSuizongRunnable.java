/*
 * Runnable that requests an ad through an AdController using the configured network key, then
 * either posts a DisplaySuizongRunnable to the layout's handler or resets rollover and rotates to
 * the next network.
 */
package com.galribex.adapters;

import android.util.Log;

import com.galribex.AdViewLayout;
import com.galribex.AdViewTargeting;
import com.galribex.config.AdNetworkConfig;

final class FetchSuizongRunnable implements Runnable
{
  private AdController controller;

  private AdNetworkConfig networkConfig;
  public FetchSuizongRunnable( AdController controller, AdNetworkConfig networkConfig )
  {
    this.controller = controller;
    this.networkConfig = networkConfig;
  }

  @Override
  public final void run()
  {
    if (AdViewTargeting.getRunMode() == AdViewTargeting.RunMode.TEST)
    {
      Log.d( "AdView SDK v1.8.8", "FetchSuizongADRunnable");
    }
    AdViewLayout adViewLayout = controller.layoutReference.get();
    // The layout comes from a reference that may return null; then nothing is requested, shown or
    // rotated.
    if( adViewLayout != null )
    {
    	controller.requestAd(adViewLayout, networkConfig.networkKey);
	// result code "1": show the ad on the layout's handler, else roll over
	if(controller.adResult.resultCode.equals("1")){
	   // Showing is posted to the layout's handler instead of running on this thread.
	   adViewLayout.handler.post(new DisplaySuizongRunnable(controller));
	}else{
	   if (AdViewTargeting.getRunMode() == AdViewTargeting.RunMode.TEST)
	   {
	       Log.d( "AdView SDK v1.8.8", "FetchSuizongAD failure");
	   }
	   adViewLayout.adViewManager.resetRollover_pri();
           adViewLayout.rotateThreadedPri();	 
	}
    }
  }
}
