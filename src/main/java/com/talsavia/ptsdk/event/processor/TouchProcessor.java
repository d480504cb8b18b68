/*
 * Maps a button to a fixed touch point. gpCodes[2] and gpCodes[3] give the screen position,
 * gpCodes[0] is passed as the first argument of createTouchEvents, and the input's action is
 * passed through unchanged. The resulting events are returned as type 12 for the translator to
 * dispatch in order.
 */
package com.talsavia.ptsdk.event.processor;

import android.view.MotionEvent;

import com.talsavia.ptsdk.manager.TouchEventFactory;
import com.talsavia.ptsdk.manager.globaldata.DispatchableEvent;
import com.talsavia.ptsdk.utils.LogUtils;

public class TouchProcessor extends EventProcessor {
	private static TouchProcessor inst;
	
	private TouchProcessor() {
	}
	
	public static TouchProcessor getInstance() {
		if(inst == null) {
			inst = new TouchProcessor();
		}
		return inst;
	}

	@Override
	public DispatchableEvent process() {
		LogUtils.logInfo("TouchProcessor", "Process Touch, scrGPCode="+gpCodes[0]+", dstGPCode="+gpCodes[1]+", x="+gpCodes[2]+", y="+gpCodes[3]);
		
		int action  = inputEvent.action;
		MotionEvent[] events = TouchEventFactory.createTouchEvents(gpCodes[0], gpCodes[2], gpCodes[3], action);		
		return new DispatchableEvent(12, events, null);
	}
}
