package com.galribex;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the com.galribex ad SDK's download service (the ad service is not rebuilt, nothing goes
 * over the network): it logs the ad's "adview_url" that it would download and stops.
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("AdView SDK v1.8.8", "no download here: " + intent.getStringExtra("adview_url"));
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
