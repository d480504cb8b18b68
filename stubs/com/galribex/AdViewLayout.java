package com.galribex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the com.galribex ad SDK's ad layout (the ad service is not rebuilt, nothing goes over the
 * network): the adapters' ad shows here as a plain bar; with no other ad network to roll over
 * to, a rollover leaves the layout empty.
 */
public class AdViewLayout extends FrameLayout {

	public final Handler handler = new Handler(Looper.getMainLooper());
	public final AdViewManager adViewManager = new AdViewManager();

	public AdViewLayout(Context context) {
		super(context);
	}

	public void rotateThreadedPri() {
		Log.d("AdView SDK v1.8.8", "no ad network to roll over to, rollover " + adViewManager.rollover++);
		handler.post(this::removeAllViews);
	}

	/** Shows the ad as a plain bar: the text in white on slate grey, 320x48 dp. */
	public View showBar(String text) {
		float density = getResources().getDisplayMetrics().density;
		TextView bar = new TextView(getContext());
		bar.setText(text);
		bar.setTextColor(0xFFFFFFFF);
		bar.setBackgroundColor(0xFF455A64);
		bar.setGravity(Gravity.CENTER);
		removeAllViews();
		addView(bar, new LayoutParams((int) (320 * density), (int) (48 * density)));
		return bar;
	}

	public static class AdViewManager {
		int rollover;

		/** Starts the priority rollover again from the first network. */
		public void resetRollover_pri() {
			rollover = 0;
		}
	}
}
