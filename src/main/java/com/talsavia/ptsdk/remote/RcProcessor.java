/*
 * Turns decoded input packets into local input events. dispatch reads the action byte at 9 and the
 * sub-action byte at 10, calls a MessageHelper reader, and passes the values to one of the process
 * methods. Each of those logs the call and delegates to the key translator (gamepad buttons) or
 * the motion translator (sticks, touches, mouse). Both translators are pointed at the current
 * activity before every dispatch.
 */
package com.talsavia.ptsdk.remote;

import com.talsavia.ptsdk.input.control.SocketConnection;
import com.talsavia.ptsdk.manager.globaldata.GlobalData;
import com.talsavia.ptsdk.event.translator.RCMotionEventTranslator;
import com.talsavia.ptsdk.event.translator.RemoteKeyTranslator;
import com.talsavia.ptsdk.utils.LogUtils;

public class RcProcessor {
    /**
     * Shared instance created on first getInstance call; the public constructor also lets callers
     * build separate instances, each with its own translators.
     */
    private static RcProcessor instance = null;

    private RemoteKeyTranslator keyHandler = null;
    private RCMotionEventTranslator touchHandler = null;

    public RcProcessor() {
        super();
        this.keyHandler = new RemoteKeyTranslator();
        this.touchHandler = new RCMotionEventTranslator();
    }

    public static RcProcessor getInstance() {
        if (instance == null) {
            instance = new RcProcessor();
        }
        return instance;
    }

    /**
     * Stick offsets are floats taken from bytes 15 and 19 of the packet.
     */
    public void processGamepadStick(int gpCode, float xOffset, float yOffset) {
       LogUtils.logInfo("RCProcessor", String.format(
              "processGamepadStick: gpCode=%d, xOffset=%f, yOffset=%f", gpCode, xOffset, yOffset));
       touchHandler.translateStick(gpCode, xOffset, yOffset);
    }

    public void processGamepadKey(int gpCode, int action) {
        LogUtils.logInfo("RCProcessor", String.format(
                "processGamepadKey: gpCode=%d, action=%d", gpCode, action));
        keyHandler.translate(gpCode, action);
    }

    public void processTouchTap(int px, int py, int action) {
        LogUtils.logInfo("RCProcessor", String.format(
                "processTouchTap: x=%d, y=%d, action=%d", px, py, action));
        touchHandler.translateTouch(px, py, action);
    }

    public void processTouchMulti(int action, int[] id, int[] px, int[] py) {
        LogUtils.logInfo("RCProcessor", String.format(
                "processTouchMulti: action=%d, id=%s, x=%s, y=%s", action, LogUtils.intsToString(id),
                LogUtils.intsToString(px), LogUtils.intsToString(py)));
        touchHandler.translateTouchBatch(action, id, px, py);
    }

	/**
	 * Routing: action 2 gamepad (sub 1 key, 2 stick), 3 touch (1 tap, 2 multi-touch), 4 mouse (1
	 * move, 2 click). Any other combination is ignored without error.
	 */
	public void dispatch(SocketConnection conn, byte[] data) {
		// Set on every call so events follow whichever activity is current at dispatch time.
		keyHandler.setActivity(GlobalData.currentActivity);
		touchHandler.setActivity(GlobalData.currentActivity);
		if (MessageHelper.isGamepadEvent(data)) {
			if (MessageHelper.isKeyPressed(data)) {
				processGamepadKey(MessageHelper.readKeyCode(data), MessageHelper.readGamepadAction(data));
			} else if (MessageHelper.isStickMoved(data)) {
				float[] offsets = MessageHelper.readStickOffsets(data);
				// Sticks reuse the key-code field at byte 11 to name which stick moved.
				processGamepadStick(MessageHelper.readKeyCode(data), offsets[0], offsets[1]);
			}
		} else if (MessageHelper.isTouchData(data)) {
			if (MessageHelper.isTouchTap(data)) {
				int[] values = MessageHelper.readTouchTapArgs(data);
				processTouchTap(values[0], values[1], values[2]);
			} else if (MessageHelper.isTouchMulti(data)) {
				// The connection's deviceId is added to every pointer id; this branch reads conn,
				// so it needs a non-null connection.
				int[][] values = MessageHelper.parseTouchPoints(data, conn.deviceId);
				// Row 0 holds the action from byte 11; rows 1 to 3 are ids, x and y, one entry per
				// point.
				processTouchMulti(values[0][0], values[1], values[2], values[3]);
			}
		} else if (MessageHelper.isMouseEvent(data)) {
			if (MessageHelper.isMouseMove(data)) {
				int[] values = MessageHelper.readMouseMove(data);
				processMouseMove(values[0], values[1]);
			} else if (MessageHelper.isMouseClick(data)) {
				int[] values = MessageHelper.readMouseClick(data);
				processMouseClick(values[0], values[1]);
			}
		}
	}

	/**
	 * key and action come from bytes 11 and 15.
	 */
	public void processMouseClick(int key, int action) {
        LogUtils.logInfo("RCProcessor", String.format(
                "processMouseClick: key=%d, action=%d", key, action));
        touchHandler.translateRemoteCode(key, action);
    }

    public void processMouseMove(int xOffset, int yOffset) {
        LogUtils.logInfo("RCProcessor", String.format(
                "processMouseMove: xOffset=%d, yOffset=%d", xOffset, yOffset));
        touchHandler.handleMouseMove(xOffset, yOffset);
    }
}
