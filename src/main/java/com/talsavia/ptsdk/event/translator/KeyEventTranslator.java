/*
 * Turns Android key events into bound actions. A key is mapped to a gamepad code, and the
 * InputRouter binding for that code names a processor and its gpCodes. The processor is loaded
 * with those codes and a new input event, then run, and its result goes to redispatchEvent. Menu
 * and volume keys are checked by separate helpers, and remote-control keys are folded onto two
 * fixed codes before the same lookup.
 */
package com.talsavia.ptsdk.event.translator;

import android.view.KeyEvent;

import com.talsavia.ptsdk.manager.InputRouter;
import com.talsavia.ptsdk.manager.KeyBinding;
import com.talsavia.ptsdk.manager.globaldata.InputEventFactory;
import com.talsavia.ptsdk.input.control.GamepadDevice;
import com.talsavia.ptsdk.event.processor.EventProcessor;
import com.talsavia.ptsdk.event.processor.FunctionProcessor;
import com.talsavia.ptsdk.utils.LogUtils;

public class KeyEventTranslator extends BaseEventTranslator{
  private InputRouter mapper = InputRouter.getInstance();

  public boolean translateKeyEvent(GamepadDevice gamepad, KeyEvent droidEvent) {
    int keyCode;
    KeyBinding keyBinding;

    LogUtils.logInfo("KeyEventTranslator", "Start to translate key event: "+droidEvent.getKeyCode()+", event="+droidEvent.getAction());

    keyCode = deviceManager.getGpCode(droidEvent);

    // -1 means the device manager has no gamepad code for this key, so the event is consumed
    // without action.
    if (keyCode != -1) {
      keyBinding = mapper.getBinding(keyCode);
      if (keyBinding != null) {
        // Processors are shared singletons, so gpCodes and inputEvent must be set right before
        // process on the same thread; another caller in between would overwrite them.
        EventProcessor eventProcessor = keyBinding.processor;
        eventProcessor.gpCodes = keyBinding.codes;
        eventProcessor.inputEvent = InputEventFactory.create(keyCode, droidEvent.getAction(), droidEvent.getEventTime());
        redispatchEvent(eventProcessor.process());
      }
    }

    // Returns true whether or not a binding was found, so every key counts as consumed.
    return true;
  }
  
  public boolean handleMenuKey(KeyEvent droidEvent) {
	    // Both down and up of MENU are consumed, but only the down runs the restore, synchronously
	    // and with its 300 ms wait.
	    if (droidEvent.getKeyCode() == KeyEvent.KEYCODE_MENU) {
	      if (droidEvent.getAction() == KeyEvent.ACTION_DOWN) {
	        FunctionProcessor.getInstance().restoreAfterDelay(0);
	      }
	      return true;
	    }
	    return false;
	  }
  
  public boolean isVolumeKey(KeyEvent event) {
    return event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP;
  }
  
  public boolean translateRemoteKey(KeyEvent droidEvent) {
	  KeyBinding keyBinding;
	  LogUtils.logInfo("KeyEventTranslator", "Start to translate RemoteController key event: " + droidEvent.getKeyCode() + ", event=" + droidEvent.getAction());

	  // 返回键和ESC映射为手柄码4，其余按键映射为96
	  int keyCode = droidEvent.getKeyCode() == KeyEvent.KEYCODE_BACK || droidEvent.getKeyCode() == KeyEvent.KEYCODE_ESCAPE ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_BUTTON_A;
	  
      // Unlike translateKeyEvent, there is no -1 check; codes 4 and 96 are looked up directly, and
      // an unbound code is ignored.
      keyBinding = mapper.getBinding(keyCode);
      if (keyBinding != null) {
        EventProcessor eventProcessor = keyBinding.processor;
        eventProcessor.gpCodes = keyBinding.codes;
        eventProcessor.inputEvent = InputEventFactory.create(keyCode, droidEvent.getAction(), droidEvent.getEventTime());
        redispatchEvent(eventProcessor.process());
      }
	  
	  return true;
  }
}
