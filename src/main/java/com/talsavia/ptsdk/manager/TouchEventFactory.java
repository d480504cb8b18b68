package com.talsavia.ptsdk.manager;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import java.util.ArrayList;

/**
 * Makes the events the SDK dispatches. They carry device id -2, which the Grape base activities
 * hand to the view tree without mapping them again.
 */
public class TouchEventFactory {
    public static final int DEVICE_ID = -2;

    /**
     * The touches held down: {source id, pointer id, x, y}, in pointer index order.
     */
    private static final ArrayList<int[]> pointers = new ArrayList<int[]>();
    private static long touchDownTime;
    private static long clickDownTime;

    /**
     * A touch of the source id (a gamepad code, or a remote pointer) at x, y; touches of other ids
     * still held down are carried as further pointers. action 0 down, 1 up, 2 move.
     */
    public static MotionEvent[] createTouchEvents(int id, int x, int y, int action) {
        // All pointer state is read and changed under this lock, so touches from several threads
        // share one consistent list.
        synchronized (pointers) {
            int index = -1;
            for (int i = 0; i < pointers.size(); i++) {
                if (pointers.get(i)[0] == id) {
                    index = i;
                }
            }
            if (index < 0) {
                // A move or release of a touch that is not down has nothing to send
                if (action != MotionEvent.ACTION_DOWN) {
                    return new MotionEvent[0];
                }
                // Pointer ids are the lowest free one, so a released id is reused: with 0 and 2
                // held, the next touch gets 1.
                pointers.add(new int[] { id, freePointerId(), x, y });
                index = pointers.size() - 1;
            } else if (action == MotionEvent.ACTION_DOWN) {
                // A second press of a held source becomes a move, so one id never holds two
                // pointers.
                action = MotionEvent.ACTION_MOVE;
            }
            int[] pointer = pointers.get(index);
            pointer[2] = x;
            pointer[3] = y;

            int eventAction = action;
            // Only the first finger down starts a new gesture time; later fingers share it.
            if (action == MotionEvent.ACTION_DOWN && pointers.size() == 1) {
                touchDownTime = SystemClock.uptimeMillis();
            } else if (action == MotionEvent.ACTION_DOWN) {
                // For example, a third finger at index 2 gives ACTION_POINTER_DOWN | 2 << 8 =
                // 0x205.
                eventAction = MotionEvent.ACTION_POINTER_DOWN
                        | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            } else if (action == MotionEvent.ACTION_UP && pointers.size() > 1) {
                // The last finger up sends ACTION_UP; any earlier one sends POINTER_UP with its
                // own index.
                eventAction = MotionEvent.ACTION_POINTER_UP
                        | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            }
            // The event is built before removal, so the up still carries the lifted pointer.
            MotionEvent event = obtainTouch(eventAction);
            if (action == MotionEvent.ACTION_UP) {
                pointers.remove(index);
            }
            return new MotionEvent[] { event };
        }
    }

    private static int freePointerId() {
        for (int id = 0; ; id++) {
            boolean used = false;
            for (int[] pointer : pointers) {
                used |= pointer[1] == id;
            }
            if (!used) {
                return id;
            }
        }
    }

    private static MotionEvent obtainTouch(int action) {
        int count = pointers.size();
        PointerProperties[] properties = new PointerProperties[count];
        PointerCoords[] coords = new PointerCoords[count];
        for (int i = 0; i < count; i++) {
            int[] pointer = pointers.get(i);
            properties[i] = new PointerProperties();
            properties[i].id = pointer[1];
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new PointerCoords();
            coords[i].x = pointer[2];
            coords[i].y = pointer[3];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        return MotionEvent.obtain(touchDownTime, SystemClock.uptimeMillis(), action, count,
                properties, coords, 0, 0, 1f, 1f, DEVICE_ID, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    public static KeyEvent createKeyEvent(int code, int action) {
        long now = SystemClock.uptimeMillis();
        return new KeyEvent(now, now, action, code, 0, 0, DEVICE_ID, 0, 0,
                InputDevice.SOURCE_KEYBOARD);
    }

    /**
     * A joystick move with the given axis values.
     */
    public static MotionEvent createMotionEvent(PointerCoords coords) {
        long now = SystemClock.uptimeMillis();
        PointerProperties properties = new PointerProperties();
        properties.id = 0;
        properties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new PointerProperties[] { properties }, new PointerCoords[] { coords }, 0, 0,
                1f, 1f, DEVICE_ID, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }

    /**
     * A one-finger touch at x, y (the mouse cursor's click and drag).
     */
    public static MotionEvent createEvent(int x, int y, int action) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            // clickDownTime lasts from the press through its moves and release, so a drag reads as
            // one gesture.
            clickDownTime = now;
        }
        PointerProperties properties = new PointerProperties();
        properties.id = 0;
        properties.toolType = MotionEvent.TOOL_TYPE_FINGER;
        PointerCoords coords = new PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = 1f;
        coords.size = 1f;
        // This event is separate from the pointers list, so a mouse click is never merged with
        // held touches.
        return MotionEvent.obtain(clickDownTime, now, action, 1,
                new PointerProperties[] { properties }, new PointerCoords[] { coords }, 0, 0,
                1f, 1f, DEVICE_ID, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
