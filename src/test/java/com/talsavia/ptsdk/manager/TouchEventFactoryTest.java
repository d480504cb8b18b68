/*
 * Checks that the touch factory keeps state across calls, keyed by source code, so sources held
 * down together become pointers of one gesture. The first down is ACTION_DOWN and later downs are
 * ACTION_POINTER_DOWN at their index. Moves carry every held pointer, and the last release is
 * ACTION_UP. The asserts run in order, and each depends on what the earlier calls left held down.
 */
package com.talsavia.ptsdk.manager;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Touches of several sources held at once make one multi-pointer gesture.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchEventFactoryTest {
    /**
     * Writes each event as action/actionIndex, then id=x,y for each pointer. Each call checked
     * here yields at most one event, so events need no separator.
     */
    private static String describe(MotionEvent[] events) {
        StringBuilder text = new StringBuilder();
        for (MotionEvent event : events) {
            text.append(event.getActionMasked()).append('/').append(event.getActionIndex());
            for (int i = 0; i < event.getPointerCount(); i++) {
                text.append(' ').append(event.getPointerId(i)).append('=')
                        .append((int) event.getX(i)).append(',').append((int) event.getY(i));
            }
        }
        return text.toString();
    }

    @Test
    public void touchesHeldTogetherArePointersOfOneGesture() {
        assertEquals("0/0 0=10,20",
                describe(TouchEventFactory.createTouchEvents(96, 10, 20, MotionEvent.ACTION_DOWN)));
        // Source 241 going down while 96 is held gives action 5 (pointer down) at index 1,
        // carrying both pointers.
        assertEquals("5/1 0=10,20 1=500,400",
                describe(TouchEventFactory.createTouchEvents(241, 500, 400, MotionEvent.ACTION_DOWN)));
        // The move updates only 241's pointer to 550,400; pointer 0 keeps 10,20.
        assertEquals("2/0 0=10,20 1=550,400",
                describe(TouchEventFactory.createTouchEvents(241, 550, 400, MotionEvent.ACTION_MOVE)));
        // Releasing 96 while 241 is held gives action 6 (pointer up) at index 0, the slot of 96's
        // pointer.
        assertEquals("6/0 0=10,20 1=550,400",
                describe(TouchEventFactory.createTouchEvents(96, 10, 20, MotionEvent.ACTION_UP)));
        // A touch not held down has no move or release to send
        assertEquals("",
                describe(TouchEventFactory.createTouchEvents(96, 10, 20, MotionEvent.ACTION_UP)));
        // The freed pointer id is taken again
        assertEquals("5/1 1=550,400 0=30,40",
                describe(TouchEventFactory.createTouchEvents(300, 30, 40, MotionEvent.ACTION_DOWN)));
        // Source 300 took the freed id 0 but sits at index 1, after the held pointer, so its
        // release is a pointer up at index 1.
        assertEquals("6/1 1=550,400 0=30,40",
                describe(TouchEventFactory.createTouchEvents(300, 30, 40, MotionEvent.ACTION_UP)));
        // With only 241 left, its release is a plain ACTION_UP (1).
        assertEquals("1/0 1=500,400",
                describe(TouchEventFactory.createTouchEvents(241, 500, 400, MotionEvent.ACTION_UP)));
    }
}
