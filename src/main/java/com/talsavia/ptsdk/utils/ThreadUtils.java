/*
 * Sleeps the current thread and restores its interrupt flag if the sleep is interrupted.
 */
package com.talsavia.ptsdk.utils;

public class ThreadUtils {
	public static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		}
		catch (Exception e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}

}
