/*
 * Logs init, launch, start, destroy and restore events through LogUtils; init stores the package
 * name that the start, destroy and restore messages print.
 */
package com.talsavia.ptsdk.analytics;

import android.app.Activity;

import com.talsavia.ptsdk.utils.LogUtils;

/**
 * Launch and session events. The analytics service is not rebuilt: each event is recorded
 * through LogUtils.
 */
public class Analytics {
	private static final String TAG = "Analytics";
	/**
	 * Null until init runs, so lifecycle messages logged before it print null.
	 */
	private static String packageName;

	public static void init(Activity activity) {
		packageName = activity.getPackageName();
		LogUtils.logInfo(TAG, "init: " + packageName);
	}

	/**
	 * Reads the package name from its own activity argument, so it does not depend on init.
	 */
	public static void reportLaunch(Activity activity, String from, int gameType) {
		LogUtils.logInfo(TAG, "launch: " + activity.getPackageName() + ", from=" + from + ", gameType=" + gameType);
	}

	public static void onStart() {
		LogUtils.logInfo(TAG, "start: " + packageName);
	}

	public static void onDestroy() {
		LogUtils.logInfo(TAG, "destroy: " + packageName);
	}

	public static void onRestore() {
		LogUtils.logInfo(TAG, "restore: " + packageName);
	}
}
