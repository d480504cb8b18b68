/*
 * Remaps a bound input to another Android key. gpCodes[2] is the target key code and the incoming
 * action is kept, so press and release map one to one. The type 1 result is either routed to the
 * menu or dispatched as a key event by the translator.
 */
package com.talsavia.ptsdk.event.processor;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.manager.TouchEventFactory;
import com.talsavia.ptsdk.manager.globaldata.DispatchableEvent;
import com.talsavia.ptsdk.utils.LogUtils;

public class KeyProcessor extends EventProcessor {
	private KeyProcessor() {
	}
	
	private static KeyProcessor inst;
	
	public static KeyProcessor getInstance() {
		if(inst == null) {
			inst = new KeyProcessor();
		}
		return inst;
	}

	@Override
	public DispatchableEvent process() {
		LogUtils.logInfo("KeyProcessor", "Process Key, scrGPCode="+gpCodes[0]+", dstGPCode="+gpCodes[1]+", toKey="+gpCodes[2]);
		
		KeyEvent oriKeyEvent = TouchEventFactory.createKeyEvent(gpCodes[2], inputEvent.action);		
		return new DispatchableEvent(1, (MotionEvent) null, oriKeyEvent);
	}

}
