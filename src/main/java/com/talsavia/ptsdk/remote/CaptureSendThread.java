package com.talsavia.ptsdk.remote;

import com.talsavia.ptsdk.utils.FileSender;

import java.net.InetAddress;

/**
 * Sends one file to one address. It runs on its own thread, named by whoever creates it.
 */
class CaptureSendThread extends Thread  {
    final CaptureHandler handler;
    private final InetAddress address;
    private final String path;

    CaptureSendThread(CaptureHandler handler, String name, InetAddress address, String path) {
        super(name);
        this.handler = handler;
        this.address = address;
        this.path = path;
    }

    @Override
    public void run() {
        new FileSender(1).sendFile(address, path);
    }
}
