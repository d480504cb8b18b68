/*
 * Reads eight controller axes from a MotionEvent into axisValues, each first remapped for the
 * device through the translator's device manager, and reports which of the left stick, right stick
 * and hat moved enough since their last reported values. Triggers are handled here as well:
 * crossing their thresholds injects a key press or release through the translator at once, rather
 * than adding a code. MotionEventTranslator calls extractCodes and then reads axisValues, so that
 * array describes only the latest event.
 */
package com.talsavia.ptsdk.event.translator;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.MotionEvent;

class AxisStateTracker {
	/**
	 * Indexes into axisValues; each slot holds the latest reading of one mapped axis.
	 */
	static final int AXIS_HATX = 0, AXIS_HATY = 1, AXIS_LSTICK_X = 2,
			AXIS_LSTICK_Y = 3, AXIS_RSTICK_X = 4, AXIS_RSTICK_Y = 5,
			AXIS_LTRIGGER = 6, AXIS_RTRIGGER = 7;
	/**
	 * Codes written into the array returned by extractCodes, one per changed control;
	 * MotionEventTranslator switches on them.
	 */
	static final int AXIS_HATX_Y = 240, AXIS_LSTICK_XY = 241, AXIS_RSTICK_XY = 242,
			AXIS_TRIGGER = 245;
	// Key codes injected when a trigger crosses its press/release threshold
	static final int KEYCODE_LEFT_TRIGGER_PRESS = 243, KEYCODE_RIGHT_TRIGGER_PRESS = 244;
	/**
	 * Smallest change from the last reported value that counts as movement: a reading going from
	 * 0.00 to 0.05 is ignored, while 0.00 to 0.07 is reported.
	 */
	private static final float minStickChange = 0.06f;
	final MotionEventTranslator translator;
	/**
	 * Overwritten on every extractCodes call and read afterwards by MotionEventTranslator.
	 */
	public float[] axisValues;

	private float lastLeftX;
	private float lastLeftY;
	private float spareX;
	private float spareY;
	private float lastRightX;
	private float lastRightY;
	private float lastHatX;
	private float lastHatY;
	/**
	 * Hold KeyEvent.ACTION_UP or ACTION_DOWN, the state last injected for each trigger, so each
	 * threshold crossing injects a single key event.
	 */
	private int leftTriggerState;
	private int rightTriggerState;

	AxisStateTracker(MotionEventTranslator translator) {
		this.translator = translator;
		leftTriggerState = KeyEvent.ACTION_UP;
		rightTriggerState = KeyEvent.ACTION_UP;
		lastLeftX = 0;
		lastLeftY = 0;
		spareX = 0;
		spareY = 0;
		lastRightX = 0;
		lastRightY = 0;
		lastHatX = 0;
		lastHatY = 0;
		axisValues = new float[8];
	}

	@SuppressLint("NewApi")
	public int[] extractCodes(MotionEvent event) {
		int index = 0;
		int[] axisCodes;
		boolean ltrig = false, rtrig = false, lstick = false, rstick = false, dpad = false;

		// Five slots, though at most three codes are stored; unused slots stay 0.
		axisCodes = new int[5];
		/* Extract axis value */
		axisValues[AXIS_LSTICK_X] = event.getAxisValue(translator.deviceManager.mapAxis(
				event.getDeviceId(), MotionEvent.AXIS_X));
		axisValues[AXIS_LSTICK_Y] = event.getAxisValue(translator.deviceManager.mapAxis(
				event.getDeviceId(), MotionEvent.AXIS_Y));
		axisValues[AXIS_RSTICK_X] = event.getAxisValue(translator.deviceManager.mapAxis(
				event.getDeviceId(), MotionEvent.AXIS_Z));
		axisValues[AXIS_RSTICK_Y] = event.getAxisValue(translator.deviceManager.mapAxis(
				event.getDeviceId(), MotionEvent.AXIS_RZ));
		axisValues[AXIS_LTRIGGER] = event
				.getAxisValue(translator.deviceManager.mapAxis(
						event.getDeviceId(), MotionEvent.AXIS_LTRIGGER));
		axisValues[AXIS_RTRIGGER] = event
				.getAxisValue(translator.deviceManager.mapAxis(
						event.getDeviceId(), MotionEvent.AXIS_RTRIGGER));
		axisValues[AXIS_HATX] = event.getAxisValue(translator.deviceManager.mapAxis(
				event.getDeviceId(), MotionEvent.AXIS_HAT_X));
		axisValues[AXIS_HATY] = event.getAxisValue(translator.deviceManager.mapAxis(
				event.getDeviceId(), MotionEvent.AXIS_HAT_Y));

		/* Detect LeftStick movement */
		if (Math.abs(axisValues[AXIS_LSTICK_X] - lastLeftX) > minStickChange) {
			lastLeftX = axisValues[AXIS_LSTICK_X];
			lstick = true;
		}
		if (Math.abs(axisValues[AXIS_LSTICK_Y] - lastLeftY) > minStickChange) {
			lastLeftY = axisValues[AXIS_LSTICK_Y];
			lstick = true;
		}
		if (lstick == true) {
			axisCodes[index++] = AXIS_LSTICK_XY;
		}

		if (Math.abs(axisValues[AXIS_RSTICK_X] - lastRightX) > minStickChange) {
			lastRightX = axisValues[AXIS_RSTICK_X];
			rstick = true;
		}
		if (Math.abs(axisValues[AXIS_RSTICK_Y] - lastRightY) > minStickChange) {
			lastRightY = axisValues[AXIS_RSTICK_Y];
			rstick = true;
		}
		if (rstick == true) {
			axisCodes[index++] = AXIS_RSTICK_XY;
		}

		// Hysteresis: DOWN above 0.7 only from UP, UP below 0.4 only from DOWN. A trigger reading
		// 0.8, 0.5, 0.3 injects DOWN, nothing, then UP.
		if (axisValues[AXIS_LTRIGGER] > 0.7f
				&& leftTriggerState == KeyEvent.ACTION_UP) {
			leftTriggerState = KeyEvent.ACTION_DOWN;
			ltrig = true;
		} else if (axisValues[AXIS_LTRIGGER] < 0.4f
				&& leftTriggerState == KeyEvent.ACTION_DOWN) {
			leftTriggerState = KeyEvent.ACTION_UP;
			ltrig = true;
		}
		// Trigger edges become key events immediately through the translator instead of codes in
		// the returned array.
		if (ltrig == true) {
			translator.injectKey(
					KEYCODE_LEFT_TRIGGER_PRESS,
					leftTriggerState);
		}

		if (axisValues[AXIS_RTRIGGER] > 0.7f
				&& rightTriggerState == KeyEvent.ACTION_UP) {
			rightTriggerState = KeyEvent.ACTION_DOWN;
			rtrig = true;
		} else if (axisValues[AXIS_RTRIGGER] < 0.4f
				&& rightTriggerState == KeyEvent.ACTION_DOWN) {
			rightTriggerState = KeyEvent.ACTION_UP;
			rtrig = true;
		}
		if (rtrig == true) {
			translator.injectKey(
					KEYCODE_RIGHT_TRIGGER_PRESS,
					rightTriggerState);
		}

		if (Math.abs(axisValues[AXIS_HATX] - lastHatX) > minStickChange) {
			lastHatX = axisValues[AXIS_HATX];
			dpad = true;
		}
		if (Math.abs(axisValues[AXIS_HATY] - lastHatY) > minStickChange) {
			lastHatY = axisValues[AXIS_HATY];
			dpad = true;
		}
		if (dpad == true) {
			axisCodes[index++] = AXIS_HATX_Y;
		}

		// Null means no stick or hat moved enough; trigger keys may still have been injected
		// during this call.
		return index == 0 ? null : axisCodes;
	}
}
