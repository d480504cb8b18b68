/*
 * Forwards input device callbacks to the EventManager singleton, adding, dropping or re-reading
 * the GamepadDevice entry for each device id.
 */
package com.talsavia.ptsdk.input.control;

import android.hardware.input.InputManager;

/**
 * Keeps EventManager's gamepads up to date as devices come, go and change.
 */
public class EventListener implements InputManager.InputDeviceListener {
    @Override
    public void onInputDeviceAdded(int deviceId) {
        EventManager.getInstance().getDevice(deviceId);
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        EventManager.getInstance().removeDevice(deviceId);
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
        // Removing first makes getDevice rebuild the entry from the device's current data.
        EventManager.getInstance().removeDevice(deviceId);
        EventManager.getInstance().getDevice(deviceId);
    }
}
