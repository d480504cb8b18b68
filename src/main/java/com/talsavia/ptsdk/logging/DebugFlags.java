package com.talsavia.ptsdk.logging;

public class DebugFlags 
{
	/**
	 * Read by PutaoLog.info; LogUtils.initFromStorage overwrites it with the marker-file result.
	 */
	public static boolean enabled = false;
}
