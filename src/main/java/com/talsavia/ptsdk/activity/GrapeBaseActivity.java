/*
 * Base activity that runs full screen without a title bar and ties its lifecycle and input to the
 * GrapeManager singleton. onCreate makes it the current activity, attaches it to the manager and
 * registers it with ActivityTracker. Later lifecycle callbacks forward to the manager, with onStop
 * calling onActivityDestroy before super. Motion and key events carrying TouchEventFactory's
 * device id go straight to the framework; other events are first offered to the manager, which may
 * consume them.
 */
package com.talsavia.ptsdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.talsavia.ptsdk.manager.GrapeManager;
import com.talsavia.ptsdk.manager.TouchEventFactory;
import com.talsavia.ptsdk.manager.globaldata.GlobalData;
import com.talsavia.ptsdk.ui.ActivityTracker;
import com.talsavia.ptsdk.utils.GLScreenShot;
import com.talsavia.ptsdk.utils.LogUtils;

public class GrapeBaseActivity extends Activity
{
	private GrapeManager sdkHelper;

	@SuppressLint("NewApi")
	@Override
	public boolean dispatchGenericMotionEvent(android.view.MotionEvent event) {

		LogUtils.logInfo("GrapeBaseActivity", "----- event deviceid " + event.getDeviceId() + "----- event source" + ":"
				+ event.getSource());
		LogUtils.logGenericMotion("GrapeBaseActivity", event, null);
		// Events with this device id are never offered to the manager.
		if (event.getDeviceId() == TouchEventFactory.DEVICE_ID)
			return super.dispatchGenericMotionEvent(event);
		else {
			// sdkHelper is assigned in onCreate, so events must not arrive before onCreate has
			// run.
			if (sdkHelper.dispatchMotionEvent(event))
				return true;
			return super.dispatchGenericMotionEvent(event);
		}
	}

	@Override
	public boolean dispatchKeyEvent(android.view.KeyEvent event) {
		boolean ret = true;
		LogUtils.logKeyEvent("GrapeBaseActivity", event, null);
		// key code 2014 triggers a screenshot
		if (event.getKeyCode() == 2014) {
			// Only the down event takes a screenshot; the matching up event and any repeats still
			// return true and are consumed.
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				sdkHelper.takeScreenshot(GLScreenShot.MODE_JPEG);
		} else
		{
			if (event.getDeviceId() == TouchEventFactory.DEVICE_ID)
				return super.dispatchKeyEvent(event);
			else {
				// Repeated events from other devices return true with no handling, so a held key
				// reaches the manager or the framework only once per press.
				if (event.getRepeatCount() == 0)
				{
					if (sdkHelper.dispatchKeyEvent(event))
						return true;
					return super.dispatchKeyEvent(event);
				} else
					return ret;
			}
		}
		return ret;
	}

	@Override
	public boolean dispatchTouchEvent(
			android.view.MotionEvent event) {
		LogUtils.logInfo("dispatchTouchEvent---->", "----- event deviceid " + event.getDeviceId() + "----- event source" + ":"
				+ event.getSource());
		LogUtils.logGenericMotion("GrapeBaseActivity", event, null);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * These call the lifecycle hooks directly, so the manager is notified without the system
	 * changing the activity's state.
	 */
	public void pauseActivity() {
		onPause();
	}

	public void resumeActivity() {
		onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before any content is added, so subclasses need to call
		// super.onCreate before setting their content view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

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
