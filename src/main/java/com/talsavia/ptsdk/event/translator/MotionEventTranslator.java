/*
 * Converts gamepad motion into key and axis events. translate asks AxisStateTracker for change
 * codes, then processAxisCodes turns hat and left stick movement into D-pad presses and releases
 * and marks those codes -1. Any code still left that has a KeyBinding is sent as an axis event
 * through the binding's processor and redispatched.
 */
package com.talsavia.ptsdk.event.translator;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.manager.InputRouter;
import com.talsavia.ptsdk.manager.KeyBinding;
import com.talsavia.ptsdk.input.control.GamepadDevice;
import com.talsavia.ptsdk.manager.globaldata.ControlConfig;
import com.talsavia.ptsdk.manager.globaldata.DispatchableEvent;
import com.talsavia.ptsdk.manager.globaldata.GlobalData;
import com.talsavia.ptsdk.manager.globaldata.InputEventFactory;
import com.talsavia.ptsdk.event.processor.EventProcessor;
import com.talsavia.ptsdk.event.processor.MouseProcessor;
import com.talsavia.ptsdk.utils.LogUtils;

public class MotionEventTranslator extends BaseEventTranslator {
	private InputRouter keyMapper = InputRouter.getInstance();
	private MouseProcessor mouseProcessor = MouseProcessor.getInstance();
	private AxisStateTracker axisTracker = new AxisStateTracker(this);
	
	private static float deadZone = 0.2f;
	private static float pressThreshold = -0.5f;

	/**
	 * Bitmask of synthesized D-pad keys held down, shared by hat and left stick: 1 up, 2 down, 4
	 * left, 8 right.
	 */
	private int pressedFlags;
	private int scaleX = 1, scaleY = 1;

	/**
	 * Drops the key when resolveEvent yields null.
	 */
	private void dispatchKey(int keycode, int action) {
		DispatchableEvent event = resolveEvent(keycode, action);
		if (event != null) {
			redispatchEvent(event);
		}
	}

	@SuppressLint("NewApi")
	private void processAxisCodes(int[] axisCodes, MotionEvent event) {
		// When the router is disabled nothing is marked -1, so translate can still send a bound
		// left stick as an axis event.
		if (!keyMapper.isEnabled()) {
			return;
		}
		
		for (int i = 0; i < axisCodes.length; i++) {
			float x, y;
			switch (axisCodes[i]) {
			case AxisStateTracker.AXIS_HATX_Y:
				x = axisTracker.axisValues[AxisStateTracker.AXIS_HATX];
				y = axisTracker.axisValues[AxisStateTracker.AXIS_HATY];
				break;
			case AxisStateTracker.AXIS_LSTICK_XY:
				// A locked left stick keeps its code, leaving translate to send it as analog input
				// instead of D-pad keys.
				if (keyMapper.leftStickLocked) {
					continue;
				}
				x = axisTracker.axisValues[AxisStateTracker.AXIS_LSTICK_X];
				y = axisTracker.axisValues[AxisStateTracker.AXIS_LSTICK_Y];
				break;
			default:
				continue;
			}

			// Press beyond ±0.5, release only inside ±0.25: x reading 0.6, 0.4, 0.1 gives RIGHT
			// down, nothing, RIGHT up. Swinging from left to right releases the old key before
			// pressing the new one.
			if (x < -0.5f && (pressedFlags & 4) == 0) {
				pressedFlags |= 4;
				// Release right key
				if ((pressedFlags & 8) != 0) {
					dispatchKey(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_UP);
					pressedFlags &= ~8;
				}
				dispatchKey(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_DOWN);
			} else if (x > 0.5f && (pressedFlags & 8) == 0) {
				pressedFlags |= 8;
				// Release left key
				if ((pressedFlags & 4) != 0) {
					dispatchKey(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_UP);
					pressedFlags &= ~4;
				}
				dispatchKey(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN);
			} else if (x > -0.25f && x < 0.25f) {
				if ((pressedFlags & 4) != 0) {
					dispatchKey(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_UP);
				} else if ((pressedFlags & 8) != 0){
					dispatchKey(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_UP);
				}
				pressedFlags &= ~12;
			}

			if (y > 0.5f && (pressedFlags & 2) == 0) {
				pressedFlags |= 2;
				// Release up key
				if ((pressedFlags & 1) != 0) {
					dispatchKey(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_UP);
					pressedFlags &= ~1;
				}
				dispatchKey(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_DOWN);
			} else if (y < -0.5f && (pressedFlags & 1) == 0) {
				pressedFlags |= 1;
				// Release down key
				if ((pressedFlags & 2) != 0) {
					dispatchKey(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_UP);
					pressedFlags &= ~2;
				}
				dispatchKey(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_DOWN);
			} else if (y > -0.25f && y < 0.25f) {
				if ((pressedFlags & 1) != 0) {
					dispatchKey(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_UP);
				} else if ((pressedFlags & 2) != 0){
					dispatchKey(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_UP);
				}
				pressedFlags &= ~3;
			}
			// Marks the code consumed so translate skips it.
			axisCodes[i] = -1;
		}
	}
	
	/**
	 * Returns null while the overlay menu is shown or the key code has no binding.
	 */
	private DispatchableEvent resolveEvent(int keycode, int action) {
		DispatchableEvent event = null;
		if (!GlobalData.overlayManager.isMenuShown()) {
			InputEventFactory eventbuf = InputEventFactory.create(keycode, action, 0L);
			KeyBinding mapping = keyMapper.getBinding(keycode);
            if (mapping != null) {
        		EventProcessor processor = mapping.processor;
        		// The processor belongs to the binding, so gpCodes and inputEvent are set right
        		// before process() reads them.
        		processor.gpCodes = mapping.codes;
        		processor.inputEvent = eventbuf;
        		event = processor.process();
            }
		}
		return event;
	}

	/**
	 * Called by AxisStateTracker on trigger edges; unlike dispatchKey it does not check the
	 * overlay menu.
	 */
	final void injectKey(int keycode, int action) {
		InputEventFactory eventbuf = InputEventFactory.create(keycode, action, 0L);
		KeyBinding mapping = keyMapper.getBinding(keycode);
        if (mapping != null) {
    		EventProcessor processor = mapping.processor;
    		processor.gpCodes = mapping.codes;
    		processor.inputEvent = eventbuf;
        	redispatchEvent(processor.process());
        }
	}

	public void setMouseConfig(ControlConfig config){
		mouseProcessor.setMouseConfig(config);
	}

	@SuppressLint("NewApi")
	public boolean translate(GamepadDevice inputDevice, MotionEvent event) {
		LogUtils.logInfo("MotionEventTranslator", "Start to translate motion event");
		int[] axisCodes = axisTracker.extractCodes(event);
		// Nothing moved enough; every path of translate returns true.
		if (axisCodes == null) {
			return true;
		}
		processAxisCodes(axisCodes, event);
		
		// Values are kept across iterations; the trigger code reuses the previous ones
		float x = 0, y = 0;
		for (int i = 0; i < axisCodes.length; i++) {
			if (axisCodes[i] == -1)
				continue;
			KeyBinding mapping = keyMapper.getBinding(axisCodes[i]);
            if (mapping == null) 
            	continue;
			switch (axisCodes[i]) {
			case AxisStateTracker.AXIS_LSTICK_XY:
				x = axisTracker.axisValues[AxisStateTracker.AXIS_LSTICK_X];
				y = axisTracker.axisValues[AxisStateTracker.AXIS_LSTICK_Y];
				break;
			case AxisStateTracker.AXIS_RSTICK_XY:
				// Shift binds tighter than &, so this tests bit GamepadDevice.counter of
				// mappingType; when set, both right stick axes are negated.
				if ((inputDevice.mappingType & 1 << GamepadDevice.counter) != 0) {
					x = -axisTracker.axisValues[AxisStateTracker.AXIS_RSTICK_X];
					y = -axisTracker.axisValues[AxisStateTracker.AXIS_RSTICK_Y];
				} else {
					x = axisTracker.axisValues[AxisStateTracker.AXIS_RSTICK_X];
					y = axisTracker.axisValues[AxisStateTracker.AXIS_RSTICK_Y];
				}
				break;
			case AxisStateTracker.AXIS_TRIGGER:
				break;
			default:
				continue;
			}
				EventProcessor processor = mapping.processor;
				processor.gpCodes = mapping.codes;
				// Stick events are axis input (type 2) stamped with the motion's down time.
				processor.inputEvent = InputEventFactory.createAxis(2, event.getDownTime(), x, y);
				redispatchEvent(processor.process());
		}
		return true;
	}
}
