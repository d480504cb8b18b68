/*
 * Full-screen, title-less base activity. Keys are first mapped by EventManager; only keys mapped
 * to back or the start button are offered to the GrapeManager singleton, and the rest skip normal
 * dispatch and go straight to onKeyDown or onKeyUp. Lifecycle wiring matches the other bases:
 * registration in onCreate, manager calls after super for start, resume and pause, and
 * onActivityDestroy before super in onStop.
 */
package com.talsavia.ptsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.talsavia.ptsdk.manager.GrapeManager;
import com.talsavia.ptsdk.manager.TouchEventFactory;
import com.talsavia.ptsdk.manager.globaldata.GlobalData;
import com.talsavia.ptsdk.input.control.EventManager;
import com.talsavia.ptsdk.ui.ActivityTracker;

public class GrapeBaseOriginalActivity extends Activity
{
	private GrapeManager sdkHelper;

	@Override
	public boolean dispatchKeyEvent(android.view.KeyEvent event) {
		boolean ret = true;
		// The SDK's own events (device -2) are not mapped again
		if (event.getDeviceId() == TouchEventFactory.DEVICE_ID)
			return super.dispatchKeyEvent(event);
		// Events with a nonzero repeat count are consumed with no handling, so a held key acts
		// only once.
		if (event.getRepeatCount() == 0) {
			// The switch tests the mapped code, but the default branch passes the raw key code on,
			// so onKeyDown and onKeyUp see the device's own code.
			switch (EventManager.getInstance().mapKeyCode(event))
			{
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_BUTTON_START:
				// If the manager returns false, normal dispatch runs instead.
				ret = sdkHelper.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
				break;
			default:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					ret = onKeyDown(event.getKeyCode(), event);
				}
				else if (event.getAction() == KeyEvent.ACTION_UP) {
					ret = onKeyUp(event.getKeyCode(), event);
				}
				else {
					// Any other action, such as ACTION_MULTIPLE, is consumed.
					ret = true;
				}
				break;
			}
		}

		return ret;
	}

	public void pauseActivity() {
		onPause();
	}

	public void resumeActivity() {
		onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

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
