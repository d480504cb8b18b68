/*
 * Handles remote-control input that arrives already decoded into numbers. Stick values go through
 * the bound processor as axis input, mouse deltas move the shared mouse controller, touches are
 * sent directly as motion events, and two special remote codes map to a click and to back. Every
 * entry point returns true, so the caller always treats the input as consumed.
 */
package com.talsavia.ptsdk.event.translator;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.manager.InputRouter;
import com.talsavia.ptsdk.manager.KeyBinding;
import com.talsavia.ptsdk.manager.TouchEventFactory;
import com.talsavia.ptsdk.manager.globaldata.DispatchableEvent;
import com.talsavia.ptsdk.manager.globaldata.InputEventFactory;
import com.talsavia.ptsdk.input.control.MouseController;
import com.talsavia.ptsdk.event.processor.EventProcessor;
import com.talsavia.ptsdk.event.processor.MouseProcessor;
import com.talsavia.ptsdk.remote.TouchPointManager;
import com.talsavia.ptsdk.utils.LogUtils;

public class RCMotionEventTranslator extends BaseEventTranslator{
  private InputRouter mapper = InputRouter.getInstance();
  private MouseProcessor mouseProcessor = MouseProcessor.getInstance();
  private MouseController mouseController = MouseController.getInstance();
  private TouchPointManager touchPointManager = TouchPointManager.getInstance();

  @SuppressLint("NewApi")
  public boolean translateStick(int gpcode, float x, float y) {
      KeyBinding keyBinding;

      LogUtils.logInfo("RCMotionEventTranslator", "Start to translate to stick event, gpCode="+gpcode+", xf="+x+", yf="+y);

      keyBinding = mapper.getBinding(gpcode);
      if (keyBinding != null) {
        EventProcessor eventProcessor = keyBinding.processor;
        eventProcessor.gpCodes = keyBinding.codes;
        // The shared processor is loaded just before process, as in KeyEventTranslator, and the
        // axis input is stamped with the current uptime.
        eventProcessor.inputEvent = InputEventFactory.createAxis(2, SystemClock.uptimeMillis(), x, y);
        redispatchEvent(eventProcessor.process());
      }
      return true;
    }

  public boolean handleMouseMove(int deltaX, int deltaY) {
    // && binds tighter than ||, so this returns early when both deltas are zero, or when the mouse
    // is not in state 1 regardless of the deltas.
    if(deltaX == 0 && deltaY == 0 || mapper.getMouseState() != 1) {
      return true;
    }
    // Moves first, then updates, then resets moveState to 0.
    mouseController.moveBy(deltaX, deltaY);
    mouseController.update();
    mouseController.moveState = 0;
    return true;
  }
  
  public boolean translateTouch(int x, int y, int action) {
    // The first argument is fixed at 300 here, whereas translateTouchBatch passes each touch id.
    redispatchEvent(new DispatchableEvent(12, TouchEventFactory.createTouchEvents(300, x, y, action), null));
    return true;
  }

  public boolean translateTouchBatch(int action, int[] ids, int[] x, int[] y) {
    // x and y must be at least as long as ids, or the loop throws ArrayIndexOutOfBoundsException;
    // every point gets the same action.
    int count = ids.length;
	  
    // The point manager is updated before any of the batch's events are dispatched.
    touchPointManager.updatePoints(ids, x, y, action);
    
    for(int i = 0; i < count; i++) {
      redispatchEvent(new DispatchableEvent(12, TouchEventFactory.createTouchEvents(ids[i], x[i], y[i], action), null));
    }
    return true;
  }
 
  public boolean translateRemoteCode(int keyCode, int action) {
	// Code 250 clicks at the mouse position for the given action, 251 is routed as a back key
	// through the bindings, and every other code is ignored.
	if(keyCode == 250) {
        MotionEvent[] motionEvents = mouseController.createClickEvents(action);
        redispatchEvent(new DispatchableEvent(12, motionEvents, null));
	} else if (keyCode == 251) {
	  translateGpEvent(KeyEvent.KEYCODE_BACK, action);
	}
	
	return true;
  }
  
  public boolean translateGpEvent(int gpCode, int action) {
    KeyBinding keyBinding;

    LogUtils.logInfo("RCMotionEventTranslator", "Start to translate gpcode=" + gpCode + ", event=" + action);
	  
      // Uses the same binding path as KeyEventTranslator, stamped with the current uptime; an
      // unbound code is silently ignored.
      keyBinding = mapper.getBinding(gpCode);
      if (keyBinding != null) {
        EventProcessor eventProcessor = keyBinding.processor;
        eventProcessor.gpCodes = keyBinding.codes;
        eventProcessor.inputEvent = InputEventFactory.create(gpCode, action, SystemClock.uptimeMillis());
        redispatchEvent(eventProcessor.process());
      }

	  return true;
  }
}
