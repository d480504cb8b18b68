package com.talsavia.ptsdk.input.control;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.talsavia.ptsdk.manager.AppConfig;
import com.talsavia.ptsdk.manager.globaldata.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the connected gamepads as GamepadDevice entries and maps their keys and axes.
 */
public class EventManager {
    private static EventManager instance;

    private SparseArray<GamepadDevice> devices = new SparseArray<GamepadDevice>();
    private ArrayList<EventListener> listeners = new ArrayList<EventListener>();
    /**
     * Device callbacks and the delayed release both run on the main thread through this handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable releaseTask = new Runnable() {
        @Override
        public void run() {
            release();
        }
    };

    public static EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    /**
     * The gamepad of this device id, entered the first time it is asked for; null when the
     * device is not a gamepad.
     */
    public GamepadDevice getDevice(int deviceId) {
        GamepadDevice device = devices.get(deviceId);
        // A device that is not a gamepad is never stored, so it is checked again on every call.
        if (device == null && GamepadDevice.isGamepad(deviceId)) {
            InputDevice input = InputDevice.getDevice(deviceId);
            // The key and axis tables start empty, so the mapping calls return codes unchanged
            // until the tables are filled.
            device = new GamepadDevice(input.getDescriptor(), input.getProductId(), input.getName(),
                    new HashMap(), new HashMap(), new HashMap(), 0);
            devices.put(deviceId, device);
        }
        return device;
    }

    void removeDevice(int deviceId) {
        devices.remove(deviceId);
    }

    public boolean isGamepadDevice(int deviceId) {
        return getDevice(deviceId) != null;
    }

    /**
     * The key code after the device's key table.
     */
    public int mapKeyCode(KeyEvent event) {
        GamepadDevice device = getDevice(event.getDeviceId());
        if (device != null && device.keyMap.containsKey(event.getKeyCode())) {
            // The maps are raw HashMaps, so the value needs the Integer cast.
            return (Integer) device.keyMap.get(event.getKeyCode());
        }
        return event.getKeyCode();
    }

    /**
     * The gamepad code of a key (the key code of a button, D-pad key or back), -1 for any other
     * key.
     */
    public int getGpCode(KeyEvent event) {
        int code = mapKeyCode(event);
        // KEYCODE_DPAD_UP through KEYCODE_DPAD_CENTER are the four directions and the centre key.
        if (KeyEvent.isGamepadButton(code) || code == KeyEvent.KEYCODE_BACK
                || (code >= KeyEvent.KEYCODE_DPAD_UP && code <= KeyEvent.KEYCODE_DPAD_CENTER)) {
            return code;
        }
        return -1;
    }

    /**
     * The axis after the device's axis table.
     */
    public int mapAxis(int deviceId, int axis) {
        GamepadDevice device = getDevice(deviceId);
        if (device != null && device.axisMap.containsKey(axis)) {
            return (Integer) device.axisMap.get(axis);
        }
        return axis;
    }

    /**
     * The number of gamepads connected (at most 4), shown by the menu's level meter.
     */
    public int getGamepadCount() {
        int count = 0;
        for (int id : InputDevice.getDeviceIds()) {
            if (GamepadDevice.isGamepad(id)) {
                count++;
            }
        }
        return Math.min(count, 4);
    }

    /**
     * The game type badge of the launcher (i/g<type>.p): 0 remote, 1 gamepad, 2 gamepad and
     * mouse.
     */
    public int getGameType() {
        // Remote mode wins over the mouse setting.
        if (AppConfig.rcMode == AppConfig.RC_ON) {
            return 0;
        }
        return AppConfig.mouseShow ? 2 : 1;
    }

    public void addListener(EventListener listener) {
        // A pending release is cancelled, so a resume within the pause timeout keeps the known
        // gamepads.
        handler.removeCallbacks(releaseTask);
        listeners.add(listener);
        InputManager inputManager = (InputManager) GlobalData.currentActivity
                .getSystemService(Context.INPUT_SERVICE);
        inputManager.registerInputDeviceListener(listener, handler);
    }

    /**
     * Releases the listeners and gamepads after timeout ms, unless resumed before.
     */
    public void pause(int timeout) {
        handler.removeCallbacks(releaseTask);
        // Each call restarts the timer, so repeated pauses push the release back.
        handler.postDelayed(releaseTask, timeout);
    }

    public void setPauseTimeout(int timeout) {
        pause(timeout);
    }

    public void resume(EventListener listener) {
        addListener(listener);
    }

    public void release() {
        // Clearing the callback first means a direct call does not leave a second release pending.
        handler.removeCallbacks(releaseTask);
        if (!listeners.isEmpty()) {
            InputManager inputManager = (InputManager) GlobalData.currentActivity
                    .getSystemService(Context.INPUT_SERVICE);
            for (EventListener listener : listeners) {
                inputManager.unregisterInputDeviceListener(listener);
            }
            listeners.clear();
        }
        // Gamepads are cleared even with no listeners; getDevice enters them again on demand.
        devices.clear();
    }
}
