/*
 * Handles function-key bindings for key-type input by reading a function id from gpCodes[2].
 * Depending on the id, it toggles the mouse, produces a click at the mouse position, triggers a
 * restore or switches the overlay's handler mode. Only the click case returns an event for
 * redispatch; the others act on shared singletons and the overlay, and return null. The translator
 * must set gpCodes and inputEvent on the shared instance before calling process.
 */
package com.talsavia.ptsdk.event.processor;

import android.view.MotionEvent;
import android.widget.Toast;

import com.talsavia.ptsdk.manager.InputRouter;
import com.talsavia.ptsdk.manager.globaldata.DispatchableEvent;
import com.talsavia.ptsdk.manager.globaldata.GlobalData;
import com.talsavia.ptsdk.manager.globaldata.InputEventFactory;
import com.talsavia.ptsdk.input.control.MouseController;
import com.talsavia.ptsdk.utils.LogUtils;

public class FunctionProcessor extends EventProcessor {
  private static FunctionProcessor instance;
  private MouseController mouseController = MouseController.getInstance();
  private DelayedRestoreTask pendingTask = new DelayedRestoreTask(this);

  private FunctionProcessor() {

  }

  public static FunctionProcessor getInstance() {
    if (instance == null) {
      instance = new FunctionProcessor();
    }

    return instance;
  }

  /**
   * Builds click motion events at the mouse controller's position for the given action and wraps
   * them as type 12, which the translator dispatches one motion event at a time.
   */
  private DispatchableEvent buildTouchEvent(int action) {
    MotionEvent[] motionEvents = mouseController.createClickEvents(action);
    return new DispatchableEvent(12, motionEvents, null);
  }

  /**
   * Mouse state 1 counts as enabled, so each call flips it. On disable, the router flag is cleared
   * before the controller stops; on enable, the controller starts before the router flag is set.
   * Both paths reset MouseProcessor's offset to 0,0, which needs its config set first, then show a
   * short toast.
   */
  private void toggleMouse() {
    InputRouter mapper = InputRouter.getInstance();
    if (mapper.getMouseState() == 1) {
      mapper.setMouseEnabled(false);
      MouseProcessor.getInstance().setOffset(0, 0);
      mouseController.disable();

      Toast.makeText(GlobalData.currentActivity, "*** 鼠标已禁用 ***", Toast.LENGTH_SHORT).show();
    } else {
      mouseController.enable();
      mapper.setMouseEnabled(true);
      MouseProcessor.getInstance().setOffset(0, 0);

      Toast.makeText(GlobalData.currentActivity, "*** 鼠标已启用 ***", Toast.LENGTH_SHORT).show();
    }
  }

  private void toggleMode() {
    InputEventFactory inputEvent = this.inputEvent;

    // While the tip is open, handler mode follows the button: it opens on action 0 and closes on
    // any other action, so it stays open only while the button is held.
    if (GlobalData.overlayManager.isTipOpen()) {
      if (inputEvent.action == 0) {
        GlobalData.overlayManager.setHandlerModeOpen(true);
      } else {
        GlobalData.overlayManager.setHandlerModeOpen(false);
      }

      return;
    }

    // Otherwise the mode toggles once per action-0 press, and releases are ignored.
    if (inputEvent.action == 0) {
      if (GlobalData.overlayManager.isHandlerModeOpen()) {
        GlobalData.overlayManager.setHandlerModeOpen(false);
      } else {
        GlobalData.overlayManager.setHandlerModeOpen(true);
      }
    }
  }

  /**
   * Runs the restore synchronously on the caller's thread, including its 300 ms wait, but only
   * when delay is 0 and the menu is hidden; any other delay does nothing.
   */
  public void restoreAfterDelay(int delay) {
    if (!GlobalData.overlayManager.isMenuShown() && delay == 0) {
      DelayedRestoreTask task = new DelayedRestoreTask(this);
      task.scheduled = true;
      task.run();
    }
  }

  public void postRestore() {
    if (!GlobalData.overlayManager.isMenuShown() && inputEvent.action == 0) {
      DelayedRestoreTask task = new DelayedRestoreTask(this);
      task.scheduled = true;

      // Unlike restoreAfterDelay, the task is posted to the overlay view's queue, so the wait and
      // the restore run later on that view's thread.
      GlobalData.overlayView.post(task);
    }
  }

  @Override
  public DispatchableEvent process() {
    DispatchableEvent event = null;

    // Only type 1 input is handled; every other type returns null, which redispatchEvent treats as
    // nothing to send.
    if (inputEvent.type == 1) {
      int action = inputEvent.action;
      short functionId = gpCodes[2];
      LogUtils.logInfo(
          "FunctionProcessor",
          "Process Function, scr="
              + gpCodes[0]
              + ", dst="
              + gpCodes[1]
              + ", FunctionID="
              + functionId);

      switch (functionId) {
        case 1:
          // Acting on action 0 alone makes one press and release flip the mouse exactly once.
          if (action == 0) {
            toggleMouse();
          }
          break;
        case 2:
          // Every action is passed through, so press and release each yield their own click
          // events.
          event = buildTouchEvent(action);
          break;
        case 3:
          postRestore();
          break;
        case 4:
          toggleMode();
          break;
        default:
          break;
      }
    }

    return event;
  }
}
