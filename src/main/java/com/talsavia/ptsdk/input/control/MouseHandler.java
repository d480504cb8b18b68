/*
 * Carries out mouse-overlay work that a MouseController posts as numbered messages. Message 1
 * moves the overlay view to the controller's layoutParams position and may inject a move or
 * release touch there, depending on pendingAction. Message 2 replays a posted MotionEvent at its
 * raw screen coordinates, and 3 and 4 hide or show the overlay. Each injected event goes to an
 * activity's dispatchTouchEvent when AppConfig.touchMode is TOUCH_DISABLED, and to
 * GlobalData.inputDispatcher otherwise.
 */
package com.talsavia.ptsdk.input.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.talsavia.ptsdk.manager.AppConfig;
import com.talsavia.ptsdk.manager.TouchEventFactory;
import com.talsavia.ptsdk.manager.globaldata.GlobalData;
import com.talsavia.ptsdk.utils.LogUtils;

 class MouseHandler extends Handler{
    
    final MouseController controller;
    private Activity activity;
    
    /**
     * The no-argument Handler super constructor binds to the calling thread's Looper, so this must
     * be built on a thread that has one, normally the UI thread.
     */
    public MouseHandler(MouseController mousecontroller, Activity activity) {
        super();
        controller = mousecontroller;
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1:
                try {
                    // If the layout update throws, for example because the overlay is not
                    // attached, the exception is printed and the touch below is still sent at the
                    // new coordinates.
                    controller.windowManager.updateViewLayout(controller.overlayView, controller.layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // pendingAction 0 sends ACTION_MOVE on every position update without resetting.
                // pendingAction 1 sends a single ACTION_UP and then sets -1, so later updates send
                // nothing. Any other value only moves the view.
                if (controller.pendingAction == 0)
                {
                    MotionEvent e1 = TouchEventFactory.createEvent(controller.layoutParams.x, controller.layoutParams.y, MotionEvent.ACTION_MOVE);
                    if (AppConfig.touchMode == AppConfig.TOUCH_DISABLED){
                        // This branch dispatches to GlobalData.currentActivity, while message 2
                        // uses the activity passed to the constructor.
                        GlobalData.currentActivity.dispatchTouchEvent(e1);
                    }else{
                        GlobalData.inputDispatcher.injectMotionEvent(e1);
                    }
                } else
                if (controller.pendingAction == 1)
                {
                    MotionEvent e1 = TouchEventFactory.createEvent(controller.layoutParams.x, controller.layoutParams.y, MotionEvent.ACTION_UP);
                    if (AppConfig.touchMode == AppConfig.TOUCH_DISABLED){
                        GlobalData.currentActivity.dispatchTouchEvent(e1);
                    }else{
                        GlobalData.inputDispatcher.injectMotionEvent(e1);
                    }
                    controller.pendingAction = -1;
                }
                break;
            case 2:
                // msg.obj must be a MotionEvent, or the cast throws. Raw coordinates are truncated
                // to int before a fresh event is built.
                MotionEvent e = (MotionEvent)msg.obj;
                LogUtils.logInfo("MouseController", (new StringBuilder("Mouse Click:")).append(e.getRawX()).append(",").append(e.getRawY()).append(",").append(e.getAction()).toString());
                if (AppConfig.touchMode == AppConfig.TOUCH_DISABLED)
                    activity.dispatchTouchEvent(TouchEventFactory.createEvent((int)e.getRawX(), (int)e.getRawY(), e.getAction()));
                else
                    GlobalData.inputDispatcher.injectMotionEvent(TouchEventFactory.createEvent((int)e.getRawX(), (int)e.getRawY(), e.getAction()));
                break;
            case 3:
                controller.hideOverlay();
                break;
            case 4:
                controller.showOverlay();
                break;
            // Any other message code falls through to Handler's default handling.
            default:
                super.handleMessage(msg);
        }
    }
}
