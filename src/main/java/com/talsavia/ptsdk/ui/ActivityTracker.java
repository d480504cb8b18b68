package com.talsavia.ptsdk.ui;

import android.app.Activity;

import com.talsavia.ptsdk.utils.LogUtils;

/**
 * Records in the log each SDK activity as it is created.
 */
public class ActivityTracker {
    public static void register(Activity activity) {
        // Only the class name is logged; the activity is not kept.
        LogUtils.logInfo("ActivityTracker", "register " + activity.getClass().getName());
    }
}
