/*
 * The reflection lookup runs once, in the static initializer, when the class first loads.
 */
package com.privenex.games.namnunmario;

import android.app.Activity;

import java.lang.reflect.Method;

/**
 * Activity.overridePendingTransition, looked up once; null where the platform lacks it.
 */
public class UIConstants {
    public static Method mOverridePendingTransition;

    static {
        // If the platform lacks this public method, the field is left null and class loading still
        // succeeds.
        try {
            mOverridePendingTransition = Activity.class.getMethod("overridePendingTransition",
                    int.class, int.class);
        } catch (NoSuchMethodException e) {
            mOverridePendingTransition = null;
        }
    }
}
