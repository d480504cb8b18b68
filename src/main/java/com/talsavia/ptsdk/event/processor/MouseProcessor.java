package com.talsavia.ptsdk.event.processor;

import android.view.MotionEvent;

import com.talsavia.ptsdk.manager.globaldata.ControlConfig;
import com.talsavia.ptsdk.manager.globaldata.DispatchableEvent;
import com.talsavia.ptsdk.utils.LogUtils;

/**
 * Moves the mouse cursor from axis or offset input. setMouseConfig must be called before process or
 * setOffset, or mouseConfig is null.
 */
public class MouseProcessor extends EventProcessor {	
	private static MouseProcessor inst;
	private ControlConfig mouseConfig;
	
	public static MouseProcessor getInstance() {
		if(inst == null) {
			inst = new MouseProcessor();
		}
		return inst;
	}

	@Override
	public DispatchableEvent process() {
		LogUtils.logInfo("MouseProcessor", "Process Mouse, scrGPCode="+gpCodes[0]+", dstGPCode="+gpCodes[1]+", xOffset="+inputEvent.xOffset+", yOffset="+inputEvent.yOffset);
	
		int deltaX = 0;
		int deltaY = 0;
		
		if(inputEvent.type == 2 || inputEvent.type == 3) { //轴事件或者鼠标偏移事件

			// Offsets below 0.15 in magnitude count as stick drift and give no movement. Example:
			// 0.5 gives a step of 10 pixels, -1.0 gives -20.
			if(Math.abs(inputEvent.xOffset) < 0.15f) {
				deltaX = 0;
			} else {
				deltaX = (int) (inputEvent.xOffset * 20.0f);
			}
			
			if(Math.abs(inputEvent.yOffset) < 0.15f) {
				deltaY = 0;
			} else {
				deltaY = (int) (inputEvent.yOffset * 20.0f);
			}

			mouseConfig.move(1, deltaX, deltaY);
		}

		// Type 3 is returned even when nothing moved; the movement itself was already applied
		// through mouseConfig.
		return new DispatchableEvent(3, (MotionEvent)null, null);
	}
	
	public void setOffset(int x, int y) {
		mouseConfig.offsetX = x;
		mouseConfig.offsetY = y;
	}
	
	public void setMouseConfig(ControlConfig config) {
		mouseConfig = config;
	}	
}
