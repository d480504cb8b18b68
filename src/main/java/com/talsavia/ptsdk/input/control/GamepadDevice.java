/*
 * Describes a gamepad as a type-1 entry with a product id, a device name, three untyped maps for
 * buttons, axes and keys, and a mapping type. It also offers static checks that look the device up
 * through Android's InputDevice by id. The checks do not depend on any instance: one tests the
 * gamepad source bits, and the other adds a match on the device name.
 */
package com.talsavia.ptsdk.input.control;

import android.annotation.SuppressLint;
import android.view.InputDevice;

import java.util.HashMap;

public class GamepadDevice extends BaseEntry
{
    public int productId;
    public String deviceName;
    public HashMap buttonMap;
    public HashMap axisMap;
    public HashMap keyMap;
    public int mappingType;
    public static int counter = 0;
    
    public GamepadDevice(String name, int productId, String deviceName, HashMap buttonMap, HashMap axisMap, HashMap keyMap, int mappingType)
    {
        super();
        type = 1;
        this.name = name;
        this.productId = productId;
        this.deviceName = deviceName;
        this.buttonMap = buttonMap;
        this.axisMap = axisMap;
        this.keyMap = keyMap;
        this.mappingType = mappingType;
    }
    
    @SuppressLint("NewApi")
	public static boolean isGamepad(int deviceID)
    {
        InputDevice inputdevice = InputDevice.getDevice(deviceID);
        // The masked value reaches SOURCE_GAMEPAD only when every bit of it is set.
        return inputdevice != null
                && (inputdevice.getSources() & InputDevice.SOURCE_GAMEPAD) >= InputDevice.SOURCE_GAMEPAD;
    }
    
    @SuppressLint("NewApi")
	public static boolean isXboxController(int deviceID)
    {
        InputDevice inputdevice = InputDevice.getDevice(deviceID);
        // The lower-cased name falls back to an empty string when no device exists for the id,
        // though the return below short-circuits on null before it is used.
        String name = inputdevice != null ? inputdevice.getName().toLowerCase() : "";
        // isGamepad looks the device up a second time. A match on either substring, "xbox" or
        // "x-box", counts, so a name such as "Generic X-Box pad" qualifies once lower-cased.
        return inputdevice != null && isGamepad(deviceID) && (name.indexOf("xbox") != -1 || name.indexOf("x-box") != -1);
    }
}
