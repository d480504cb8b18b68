/*
 * Writes an info log under the fixed tag putaogm as "tag : info", only while DebugFlags.enabled is
 * set.
 */
package com.talsavia.ptsdk.logging;

import android.util.Log;

public class PutaoLog 
{
	public static void info(String tag, String info) {
		if ( DebugFlags.enabled ) {
			Log.i("putaogm", tag + " : " + info);
		}
	}
}
