package com.talsavia.ptsdk.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Runs work on the current activity's UI thread; message 1 shows its String as a toast.
 */
public class ActivityMonitor extends Handler {
    private final Activity activity;

    public ActivityMonitor(Activity activity) {
        // Binding to the main looper makes the toast on the UI thread, whichever thread sends the
        // message.
        super(activity.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is ignored.
        if (msg.what == 1) {
            Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
        }
    }
}
