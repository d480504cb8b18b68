/*
 * Turns a remote key code and action into a key event stamped with the current uptime. It runs the
 * event through the processor of the code's binding and redispatches the result. Codes without a
 * binding are ignored, and true is returned either way.
 */
package com.talsavia.ptsdk.event.translator;

import android.os.SystemClock;

import com.talsavia.ptsdk.manager.InputRouter;
import com.talsavia.ptsdk.manager.KeyBinding;
import com.talsavia.ptsdk.manager.globaldata.InputEventFactory;
import com.talsavia.ptsdk.event.processor.EventProcessor;
import com.talsavia.ptsdk.utils.LogUtils;

public class RemoteKeyTranslator extends BaseEventTranslator {
	private InputRouter keyMapper = InputRouter.getInstance();
	
    public boolean translate(int key_code, int action){
    	LogUtils.logInfo("RCKeyEventTranslator", "Start to translate gpcode=" + key_code + ", event=" + action);
		KeyBinding mapping = keyMapper.getBinding(key_code);
        if (mapping != null) {
    		EventProcessor processor = mapping.processor;
    		processor.gpCodes = mapping.codes;
    		processor.inputEvent = InputEventFactory.create(key_code, action, SystemClock.uptimeMillis());
        	redispatchEvent(processor.process());
        }
    	return true;
    }
}
