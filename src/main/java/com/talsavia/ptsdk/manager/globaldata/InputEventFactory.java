package com.talsavia.ptsdk.manager.globaldata;

import android.view.MotionEvent;

/**
 * One input as the processors read it: type 1 key, 2 axis, 3 mouse offset.
 */
public class InputEventFactory {
    public int type;
    public int action;
    public int keyCode;
    public float xOffset;
    public float yOffset;
    public long time;

    /**
     * A key press or release: type 1, offsets left at 0. The time is stored exactly as the caller
     * passes it.
     */
    public static InputEventFactory create(int keyCode, int action, long time) {
        InputEventFactory event = new InputEventFactory();
        event.type = 1;
        event.keyCode = keyCode;
        event.action = action;
        event.time = time;
        return event;
    }

    /**
     * A stick or mouse offset; its action is a move.
     */
    public static InputEventFactory createAxis(int type, long time, float x, float y) {
        InputEventFactory event = new InputEventFactory();
        event.type = type;
        // Every axis or mouse offset counts as a move, whatever type the caller passes; keyCode
        // stays 0.
        event.action = MotionEvent.ACTION_MOVE;
        event.time = time;
        event.xOffset = x;
        event.yOffset = y;
        return event;
    }
}
