package com.privenex.games.namnunmario;

import android.util.Log;

/**
 * The game's debug log.
 */
public class DebugLog {
    public static void d(String tag, String msg) {
        // Goes straight to the platform log under the given tag.
        Log.d(tag, msg);
    }
}
