package com.talsavia.ptsdk.remote;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Built with no looper argument, so it runs on the thread that created TouchPointManager. Views
 * are changed here, never in updatePoints.
 */
class TouchPointHandler extends Handler {
    final TouchPointManager manager;
    
    TouchPointHandler(TouchPointManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                for (TouchPoint point : manager.points) {
                    // Inactive markers are hidden but keep their window.
                    point.view.setVisibility(point.active ? View.VISIBLE:View.INVISIBLE);
                    if (point.active) {
                        manager.windowManager.updateViewLayout(point.view,
                        		point.layoutParams);
                    }
                }
                break;
            default:
                break;
        }
    }
}
