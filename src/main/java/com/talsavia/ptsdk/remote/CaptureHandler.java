package com.talsavia.ptsdk.remote;

import com.talsavia.ptsdk.utils.LogUtils;
import com.talsavia.ptsdk.utils.ResultCallback;

import java.net.InetAddress;

/**
 * Receives the path of a captured file and hands the send to a new thread, so the callback does
 * not wait for the transfer.
 */
class CaptureHandler implements ResultCallback {

    final RcManager manager;
    private final InetAddress address;

    CaptureHandler(RcManager manager, InetAddress address) {
        this.manager = manager;
        this.address = address;
    }

    @Override
    public void onResult(Object arg) {
        // The result must be a String path, or the cast throws.
        String path = (String) arg;
        LogUtils.logInfo("RCManager", "Caputred: " + path);
        new CaptureSendThread(this, "PTSST", address, path).start();
    }
}
