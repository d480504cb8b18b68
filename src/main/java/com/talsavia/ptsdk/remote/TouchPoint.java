package com.talsavia.ptsdk.remote;

import android.view.WindowManager;
import android.widget.ImageView;

/**
 * One on-screen touch marker. A pointerId of -1 with active false marks a free slot.
 */
class TouchPoint {
    public int pointerId;
    public WindowManager.LayoutParams layoutParams;
    public ImageView view;
    public boolean active;
    final TouchPointManager manager;
   
    TouchPoint(TouchPointManager manager){
        this.manager=manager;
    }
}
