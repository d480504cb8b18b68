package com.talsavia.ptsdk.input.control;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.talsavia.ptsdk.manager.TouchEventFactory;
import com.talsavia.ptsdk.manager.globaldata.GlobalData;

/**
 * The mouse mode: a cursor in its own window over the activity, moved by moveBy/update and
 * clicking where it points. Window work runs on MouseHandler (messages 1 move, 3 hide, 4 show).
 */
public class MouseController {
    private static final int CURSOR_SIZE = 24;
    private static MouseController instance;

    /**
     * 1 once moveBy has moved the cursor; update sends the move, the caller clears it.
     */
    public int moveState;
    /**
     * 0 while a click is held (moves drag it), 1 to release it at the next move, -1 none.
     */
    public int pendingAction = -1;
    public WindowManager.LayoutParams layoutParams;
    public View overlayView;
    public WindowManager windowManager;
    private MouseHandler handler;
    private boolean open;
    private boolean enabled;
    private boolean shown;

    public static MouseController getInstance() {
        if (instance == null) {
            instance = new MouseController();
        }
        return instance;
    }

    /**
     * Lets go of a held click.
     */
    public static void releaseAll() {
        // Only a held click (0) is let go. handler is set by attach, so attach must run before
        // this.
        if (instance != null && instance.pendingAction == 0) {
            instance.pendingAction = 1;
            // Message 1 is a move, and the pending release goes out with it.
            instance.handler.sendEmptyMessage(1);
        }
    }

    public void attach(Activity activity) {
        handler = new MouseHandler(this, activity);
        windowManager = activity.getWindowManager();
        GradientDrawable cursor = new GradientDrawable();
        cursor.setShape(GradientDrawable.OVAL);
        cursor.setColor(0xFFFFFFFF);
        cursor.setStroke(3, 0xFF202020);
        overlayView = new View(activity);
        overlayView.setBackground(cursor);
        // The cursor neither takes focus nor touches, so keys and touches still reach the
        // activity, and NO_LIMITS lets it reach the screen edges.
        layoutParams = new WindowManager.LayoutParams(CURSOR_SIZE, CURSOR_SIZE,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // Top-left gravity makes x and y screen pixels, the same values passed as the click
        // position.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = GlobalData.screenWidth / 2;
        layoutParams.y = GlobalData.screenHeight / 2;
    }

    public boolean isReady() {
        return windowManager != null && overlayView != null;
    }

    /**
     * The cursor shows only when it is both open and enabled, so start and enable each check the
     * other flag.
     */
    public void start() {
        open = true;
        if (enabled) {
            handler.sendEmptyMessage(4);
        }
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
    }

    /**
     * Takes the cursor off the screen when it was open.
     */
    public void finish(boolean wasOpen) {
        // Dropping a queued show keeps the cursor from coming back after finish.
        handler.removeMessages(4);
        if (wasOpen) {
            hideOverlay();
        }
    }

    public void enable() {
        enabled = true;
        if (open) {
            handler.sendEmptyMessage(4);
        }
    }

    public void disable() {
        enabled = false;
        if (open) {
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * A click at the cursor: action 0 presses, 1 releases. Null while the cursor is off.
     */
    public MotionEvent[] createClickEvents(int action) {
        if (!open || !enabled) {
            return null;
        }
        // A press is remembered as held (0); any other action clears it to -1.
        pendingAction = action == MotionEvent.ACTION_DOWN ? 0 : -1;
        return new MotionEvent[] {
                TouchEventFactory.createEvent(layoutParams.x, layoutParams.y, action) };
    }

    /**
     * Moves the cursor, kept on the screen.
     */
    public void moveBy(int dx, int dy) {
        // The cursor is clamped to 0..width-1. For example, on a 1920-pixel screen, x 1915 plus 10
        // gives 1919.
        int x = Math.max(0, Math.min(GlobalData.screenWidth - 1, layoutParams.x + dx));
        int y = Math.max(0, Math.min(GlobalData.screenHeight - 1, layoutParams.y + dy));
        // moveState is set only on a real change, so pushing against an edge sends no move.
        if (x != layoutParams.x || y != layoutParams.y) {
            layoutParams.x = x;
            layoutParams.y = y;
            moveState = 1;
        }
    }

    public void update() {
        if (moveState != 0) {
            handler.sendEmptyMessage(1);
        }
    }

    public void showOverlay() {
        // The shown flag keeps addView and removeView paired, since the same view cannot be added
        // twice.
        if (!shown) {
            windowManager.addView(overlayView, layoutParams);
            shown = true;
        }
    }

    public void hideOverlay() {
        if (shown) {
            windowManager.removeView(overlayView);
            shown = false;
        }
    }
}
