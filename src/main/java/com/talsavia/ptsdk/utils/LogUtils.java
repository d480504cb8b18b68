/*
 * Debug logging helpers built around one static enabled flag that initFromStorage sets. Most
 * methods log only while the flag is true, and some also write the message into a TextView for
 * viewing on screen. logString, logBoolean and logSeparator ignore the flag and always log at
 * error level. The flag is false until initFromStorage runs, so gated calls stay silent until
 * then.
 */
package com.talsavia.ptsdk.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.talsavia.ptsdk.logging.DebugFlags;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LogUtils 
{
	private static boolean enabled = false;
	/**
	 * Each signed byte is followed by a comma, so {1, -1} gives "1,-1," and an empty array gives
	 * an empty string; intsToString formats ints the same way.
	 */
	public static String bytesToString(byte[] data) {
		StringBuffer sBuffer = new StringBuffer();
		for ( int i = 0; i < data.length; i++ ) {
			sBuffer.append(data[i]);
			sBuffer.append(",");
		}
		return sBuffer.toString();
	}
	public static String intsToString(int[] data) {
		StringBuffer sBuffer = new StringBuffer();
		for ( int i = 0; i < data.length; i++ ) {
			sBuffer.append(data[i]);
			sBuffer.append(",");
		}
		return sBuffer.toString();
	}
	// Debug logging is switched on by the presence of a marker file on external storage
	public static void initFromStorage() {
		// The file is checked again on every call, so removing it and calling again turns logging
		// off. The result is also copied into DebugFlags.enabled, which PutaoLog reads, and into
		// one more static field.
		File debugFlag = new File(Environment.getExternalStorageDirectory() + "/debugco");
		if (debugFlag.exists()) {
			enabled = true;
		} else {
			enabled = false;
		}
		DebugFlags.enabled = enabled;
		ly.count.android.api.O0O.O = enabled;
	}
	public static void logString(String data) {
		Log.e("printString", data);
	}
	/**
	 * Logs device, source, key code, scan code and action on one line and, when view is not null,
	 * shows the same text in it.
	 */
	public static void logKeyEvent(String TAG, KeyEvent event, TextView view) {
		if ( enabled ) {
			String msg = "Receive Key: DeviceID=" + event.getDeviceId() + 
					", source=" + event.getSource() +
					", KeyCode=" + event.getKeyCode() +
					", ScanCode=" + event.getScanCode() +
					", Action=" + event.getAction(); 
			Log.i(TAG, msg);
			if ( view != null ) {
				view.setText(msg);
			}
		}
	}
	/**
	 * Builds a header line, one line per pointer index with its id and coordinates, and a footer
	 * with the action index and masked action, then logs and shows the whole block.
	 */
	public static void logMotionEvent(String TAG, MotionEvent event, TextView view) {
		if ( enabled ) {
			int count = event.getPointerCount();
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("Receive Motion: "
					+ "DeviceId=" + event.getDeviceId() + "src=" + event.getSource() + " " + "---------------" + '\n');
			for ( int i=0; i<count; i++ ) {
				sBuffer.append("Index=" + i + ", id=" + event.getPointerId(i) + ", x=" + event.getX(i) + ", y=" + event.getY(i) + ", pressure=" + event.getPressure() + '\n');
			}
			sBuffer.append("Ext:" + " index=" + event.getActionIndex() + ", " + "action=" + event.getActionMasked() + '\n' + "-------------------------------" + '\n');
			Log.i(TAG, sBuffer.toString());
			if ( view != null ) {
				view.setText(sBuffer);
			}
		}
	}
	
	/**
	 * logInfo, logError and logWarning share the same gate and differ only in log level.
	 */
	public static void logInfo(String TAG, String info) 
	{
		if ( enabled ) 
			Log.i(TAG, info);
	}
	
	/**
	 * The index follows the map's iteration order, which for a HashMap is not insertion order; a
	 * line of dashes ends each dump.
	 */
	public static void logMap(String TAG, HashMap map) {
		if ( enabled ) {
			int index = 0;
			for ( Map.Entry entry : ((Set<Map.Entry>)map.entrySet()) ) {
				Log.i(TAG, "["+index+"]: " + entry.getKey() + " -> " + entry.getValue());
				index++;
			}
			Log.i(TAG, "-------------------------");
		}
	}
	
	public static void logBoolean(boolean value) {
		Log.e("XXXTestActivity","!!! boolean: " + value);
	}
	
	public static void logError(String TAG, String info) 
	{
		if ( enabled ) 
			Log.e(TAG, info);
	}
	
	public static void logSeparator() {
		Log.e("XXXTestActivity","!!!!!!!!!!!!--------");
	}
	/**
	 * Takes the tool type from pointer 0's properties, then logs each listed axis of the first
	 * pointer at verbose level; the view only gets a fixed marker, not the values.
	 */
	@SuppressLint("NewApi")
	public static void logGenericMotion(String TAG, MotionEvent event, TextView view) {
		if (enabled) {
			MotionEvent.PointerProperties property = new MotionEvent.PointerProperties();
			event.getPointerProperties(0, property);
			Log.v(TAG, "devid:" + event.getDeviceId() + ", " +
					"src:" + event.getSource() +", " +
					"ToolType:" + property.toolType + ", " +
					"Action:" + event.getAction());
			Log.v(TAG, "Pointer Count:" + event.getPointerCount());
			Log.v(TAG, "[" + event.getDeviceId() + "][X]:" + event.getAxisValue(MotionEvent.AXIS_X) + "|" + event.getAction());
			Log.v(TAG, "[" + event.getDeviceId() + "][Y]:" + event.getAxisValue(MotionEvent.AXIS_Y) + "|" + event.getAction());
			Log.v(TAG, "[" + event.getDeviceId() + "][Z]:" + event.getAxisValue(MotionEvent.AXIS_Z) + "|" + event.getAction());
			Log.v(TAG, "[" + event.getDeviceId() + "][RZ]:" + event.getAxisValue(MotionEvent.AXIS_RZ) + "|" + event.getAction());
			Log.v(TAG, "[" + event.getDeviceId() + "][HATX]:" + event.getAxisValue(MotionEvent.AXIS_HAT_X) + "|" + event.getAction());
			Log.v(TAG, "[" + event.getDeviceId() + "][HATY]:" + event.getAxisValue(MotionEvent.AXIS_HAT_Y) + "|" + event.getAction());
			Log.v(TAG, "[" + event.getDeviceId() + "][LTRIGGER]:" + event.getAxisValue(MotionEvent.AXIS_LTRIGGER) + "|" + event.getAction());
			Log.v(TAG, "[" + event.getDeviceId() + "][RTRIGGER]:" + event.getAxisValue(MotionEvent.AXIS_RTRIGGER) + "|" + event.getAction());
			if (view != null) {
				view.setText("---GenericMotionEvent---");
			}
		}
	}
	public static void logWarning(String TAG, String info) {
		if (enabled) {
			Log.w(TAG, info);
		}
	}
}
