/*
 * Logs the screenshot result, then posts message 1 to GlobalData.overlayView, carrying a fixed
 * prefix plus the result's string form.
 */
package com.talsavia.ptsdk.manager;

import android.os.Message;

import com.talsavia.ptsdk.manager.globaldata.GlobalData;
import com.talsavia.ptsdk.utils.LogUtils;
import com.talsavia.ptsdk.utils.ResultCallback;

/**
 * Result of the screenshot key (2014): the saved file, shown as a toast.
 */
class ScreenShotListener implements ResultCallback {
    final GrapeManager manager;

    ScreenShotListener(GrapeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(Object result) {
        LogUtils.logInfo("Grape2Manager", "Screenshot: " + result);
        // Message.obtain reuses a pooled message; no target is set, because sendMessage on the
        // handler fills it in.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = "截图已保存: " + result;
        GlobalData.overlayView.sendMessage(msg);
    }
}
