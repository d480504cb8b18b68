package com.talsavia.ptsdk.logging;

public class DefaultFlags 
{
	/**
	 * Starts true, unlike DebugFlags; no code shown here reads or writes it.
	 */
	public static boolean enabled = true;
}
