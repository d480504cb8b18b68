package com.talsavia.ptsdk.remote;

import java.nio.channels.SocketChannel;

class AcceptTask implements Runnable {
    private final SocketChannel channel;
    final RcServer server;

    AcceptTask(RcServer server, SocketChannel channel2) {
        this.server = server;
        this.channel = channel2;
    }

    @Override
    public void run() {
        this.server.tcpServer.closeClient(this.channel);
        this.server.listener.onEvent(3, this.channel);
    }
}
