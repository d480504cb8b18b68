/*
 * Performs input injection through Instrumentation on the thread of the Looper passed to the
 * constructor. msg.what selects the call (1 pointer, 2 generic motion sent through
 * sendTrackballEventSync, 3 key), and msg.obj must hold the matching MotionEvent or KeyEvent.
 * Injection failures are logged as warnings and swallowed.
 */
package com.talsavia.ptsdk.event.translator;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.utils.LogUtils;

class InjectEventHandler extends Handler {

	final EventInjector injector;

	public InjectEventHandler(EventInjector injector, Looper mainLooper) {
		super(mainLooper);
		this.injector = injector;
	}

	@Override
	public void handleMessage(Message msg) {
		// Unknown what values inject nothing but still reach the final log line after the switch.
		int what = msg.what;
		LogUtils.logError("InputEventInjector", "Instrumentation, msg.what=" + what);
		switch (what) {
		case 1: // touch event
			try {
				// The Sync calls run on this handler's looper thread and return once the injection
				// completes.
				EventInjector.instrumentation.sendPointerSync((MotionEvent) msg.obj);
			} catch (Exception e) {
				LogUtils.logWarning("InputEventInjector", "Inject Touch Event Failed!!!");
			}
			break;
		case 2: // generic motion event
			try {
				LogUtils.logError("MSG_GENERIC_EVENT_A", "!!! src=" + ((MotionEvent) msg.obj).getSource()
						+", devid="+((MotionEvent) msg.obj).getDeviceId());
				EventInjector.instrumentation.sendTrackballEventSync((MotionEvent) msg.obj);
				LogUtils.logError("MSG_GENERIC_EVENT_B", "!!! src=" + ((MotionEvent) msg.obj).getSource()
						+", devid="+((MotionEvent) msg.obj).getDeviceId());
			} catch (Exception e) {
				LogUtils.logWarning("InputEventInjector", "Inject Generic Event Failed!!!");
			}
			break;
		case 3: // key event
			try {
				EventInjector.instrumentation.sendKeySync((KeyEvent) msg.obj);
			} catch (Exception e) {
				LogUtils.logWarning("InputEventInjector", "Inject Key Event Failed!!!");
			}
			break;
		}
		LogUtils.logError("InputEventInjector", "Instrumentation events sync! src=" + ((InputEvent) msg.obj).getSource()+", devid="+((InputEvent) msg.obj).getDeviceId());
	}
}
