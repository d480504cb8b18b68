package com.talsavia.ptsdk.manager.globaldata;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * What a processor hands back for dispatch; type 1 key, 2 touch, 3 mouse (nothing to send),
 * 4 generic motion, 12 and 13 touches in order.
 */
public class DispatchableEvent {
    public int type;
    public MotionEvent motionEvent;
    public MotionEvent[] motionEvents;
    public KeyEvent keyEvent;

    /**
     * Each constructor sets one of motionEvents and motionEvent and leaves the other null, so the
     * reader picks the field by type.
     */
    public DispatchableEvent(int type, MotionEvent[] motionEvents, KeyEvent keyEvent) {
        this.type = type;
        this.motionEvents = motionEvents;
        this.keyEvent = keyEvent;
    }

    public DispatchableEvent(int type, MotionEvent motionEvent, KeyEvent keyEvent) {
        this.type = type;
        this.motionEvent = motionEvent;
        this.keyEvent = keyEvent;
    }
}
