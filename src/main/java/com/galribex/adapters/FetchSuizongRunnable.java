package com.galribex.adapters;

import android.util.Log;

import com.galribex.AdViewLayout;
import com.galribex.AdViewTargeting;
import com.galribex.config.AdNetworkConfig;

final class FetchSuizongRunnable implements Runnable
{
  private AdController adapter;

  private AdNetworkConfig adInfo;
  public FetchSuizongRunnable( AdController adapter, AdNetworkConfig builder )
  {
    this.adapter = adapter;
    this.adInfo = builder;
  }

  @Override
  public final void run()
  {
    if (AdViewTargeting.getRunMode() == AdViewTargeting.RunMode.TEST)
    {
      Log.d( "AdView SDK v1.8.8", "FetchSuizongADRunnable");
    }
    // A cleared layout reference ends the run silently, with no request and no rollover.
    AdViewLayout adViewLayout = ( AdViewLayout ) adapter.layoutReference.get();
    if( adViewLayout != null )
    {
    	adapter.requestAd(adViewLayout, adInfo.networkKey);
	// result code "1": show the ad on the layout's handler, else roll over
	if(adapter.adResult.resultCode.equals("1")){
	   // Display is posted to the layout's handler rather than done on this thread.
	   adViewLayout.handler.post(new DisplaySuizongRunnable(adapter));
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
