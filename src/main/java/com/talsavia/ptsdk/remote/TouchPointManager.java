package com.talsavia.ptsdk.remote;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.talsavia.ptsdk.manager.globaldata.GlobalData;
import com.talsavia.ptsdk.utils.ResourceUtils;

/**
 * A single set of five markers, each its own system-alert overlay window.
 */
public class TouchPointManager {

    private static TouchPointManager instance;

    TouchPoint[] points = new TouchPoint[5];

    private TouchPointHandler handler;

    WindowManager windowManager;

    private TouchPointManager() {
        setup(GlobalData.currentActivity);
    }

    /**
     * Not synchronized. The first call must come from a thread with a Looper while
     * GlobalData.currentActivity is set, because setup creates the handler and the views.
     */
    public static TouchPointManager getInstance() {
        if (instance == null) {
            instance = new TouchPointManager();
        }

        return instance;
    }

    /**
     * Returns the slot holding pointerId, or else the first inactive slot, or null when all five
     * are in use.
     */
    private TouchPoint findPoint(int pointerId) {
        TouchPoint avaliablePoint = null;
        for (TouchPoint point : points) {
            if (point.pointerId == pointerId) {
                return point;
            } else if (avaliablePoint == null && !point.active) {
                avaliablePoint = point;
            }
        }
        return avaliablePoint;
    }
    
    private void setup(Activity activity) {
    	for (int i = 0; i < points.length; ++i) {
            points[i] = new TouchPoint(this);
        }
    	
        handler = new TouchPointHandler(this);

        windowManager = (WindowManager) activity.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        final int totalPoints = points.length;

        for (int i = 0; i < totalPoints; ++i) {
            points[i].pointerId = -1;
            points[i].view = new ImageView(activity);
            points[i].view.setImageBitmap(ResourceUtils.loadBitmap(
                    activity, "o/touch_pos.p"));
            points[i].view.setFocusable(false);
            points[i].view.setFocusableInTouchMode(false);
            // Added to the window once, hidden until the first update.
            points[i].view.setVisibility(View.GONE);
            points[i].active = false;
            points[i].layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.TYPE_SYSTEM_ALERT, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.RGBA_8888);
            points[i].layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            windowManager.addView(points[i].view, points[i].layoutParams);
        }
    }
    

    public void updatePoints(int[] pointerIds, int[] xPoint, int[] yPoint,
            int action) {
        // DOWN claims a slot for pointerIds[0] and UP frees it. Other actions only move markers.
        // With all slots taken, a DOWN returns with nothing redrawn.
        if (action == MotionEvent.ACTION_DOWN) {
            TouchPoint point = findPoint(pointerIds[0]);
            if (point == null) {
                return;
            }
            point.pointerId = pointerIds[0];
            point.active = true;
        } else if (action == MotionEvent.ACTION_UP) {
            TouchPoint point = findPoint(pointerIds[0]);
            if (point == null) {
                return;
            }
            // The released slot may still get a position written below, but it stays hidden.
            point.pointerId = -1;
            point.active = false;
        }

        // At most five pointers. xPoint and yPoint must be at least as long as the pointers
        // counted.
        final int totalPoints = pointerIds.length > 5 ? 5 : pointerIds.length;

        
        for (int i = 0; i < totalPoints; ++i) {
            TouchPoint point = findPoint(pointerIds[i]);
            if (point != null) {
                point.layoutParams.x = xPoint[i];
                point.layoutParams.y = yPoint[i];
            }
        }

        handler.sendEmptyMessage(1);
    }
}
