package com.talsavia.ptsdk.event.processor;

import com.talsavia.ptsdk.manager.globaldata.DispatchableEvent;
import com.talsavia.ptsdk.manager.globaldata.InputEventFactory;

/**
 * A bound processor: the translators hand it the binding's codes and the input, then call
 * process for the event to dispatch (null: nothing).
 */
public abstract class EventProcessor {
	/**
	 * The binding's codes: [0] source code, [1] processor kind, [2..] the processor's arguments.
	 */
	public short[] gpCodes;
	public InputEventFactory inputEvent;

	/**
	 * process reads gpCodes and inputEvent, so both are set before each call.
	 */
	public abstract DispatchableEvent process();
}
