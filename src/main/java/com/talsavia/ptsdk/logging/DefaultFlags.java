package com.talsavia.ptsdk.logging;

public class DefaultFlags 
{
	/**
	 * Starts true, unlike DebugFlags; TipsController sets it on screens larger than 1800x900, where tips are drawn at full size.
	 */
	public static boolean enabled = true;
}
