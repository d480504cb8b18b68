package com.talsavia.ptsdk.remote;

import com.talsavia.ptsdk.utils.FileSender;

import java.net.InetAddress;

class CaptureSendThread extends Thread  {
    final CaptureHandler handler;
    private final InetAddress address;
    private final String capturedText;

    CaptureSendThread(CaptureHandler handler, String tag, InetAddress address, String scaleInfo) {
        super(tag);
        this.handler = handler;
        this.address = address;
        this.capturedText = scaleInfo;
    }

    @Override
    public void run() {
        new FileSender(1).sendFile(address, capturedText);
    }
}
