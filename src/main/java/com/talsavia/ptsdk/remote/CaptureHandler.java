package com.talsavia.ptsdk.remote;

import com.talsavia.ptsdk.utils.LogUtils;
import com.talsavia.ptsdk.utils.ResultCallback;

import java.net.InetAddress;

class CaptureHandler implements ResultCallback {

    final RcManager manager;
    private final InetAddress address;

    CaptureHandler(RcManager manager, InetAddress address) {
        this.manager = manager;
        this.address = address;
    }

    @Override
    public void onResult(Object arg) {
        String scaleInfo = (String) arg;
        LogUtils.logInfo("RCManager", "Caputred: " + scaleInfo);
        new CaptureSendThread(this, "PTSST", address, scaleInfo).start();
    }
}
