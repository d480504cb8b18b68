/*
 * NativeActivity counterpart of the base activities. In onCreate it becomes the current activity,
 * attaches to the GrapeManager singleton and registers with ActivityTracker. It forwards start,
 * resume and pause to the manager after super, and reports stop through onActivityDestroy before
 * super.onStop. It keeps the default window, and it only logs motion and key events before passing
 * them to NativeActivity, never to the manager.
 */
package com.talsavia.ptsdk.activity;

import android.annotation.SuppressLint;
import android.app.NativeActivity;
import android.os.Bundle;

import com.talsavia.ptsdk.manager.GrapeManager;
import com.talsavia.ptsdk.manager.globaldata.GlobalData;
import com.talsavia.ptsdk.ui.ActivityTracker;
import com.talsavia.ptsdk.utils.LogUtils;

public class GrapeBaseNativeActivity extends NativeActivity
{
	private GrapeManager sdkHelper;

	@SuppressLint("NewApi")
	@Override
	public boolean dispatchGenericMotionEvent(android.view.MotionEvent event) {

		LogUtils.logInfo("GrapeBaseNativeActivity", "Java ->>>>>>>>>><<<<<<<<<<<<<<--- dispatchGenericMotionEvent");
		return super.dispatchGenericMotionEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(android.view.KeyEvent event) {
		LogUtils.logInfo("GrapeBaseNativeActivity", "Java ->>>>>>>>>><<<<<<<<<<<<<<--- dispatchKeyEvent");
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		GlobalData.setCurrentActivity(this);
		sdkHelper = GrapeManager.getInstance();
		sdkHelper.attachActivity(this);
		ActivityTracker.register(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		sdkHelper.onActivityPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		sdkHelper.onActivityResume(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		sdkHelper.onActivityStart(this);
	}

	@Override
	protected void onStop() {
		sdkHelper.onActivityDestroy(this);
		super.onStop();
	}
}
