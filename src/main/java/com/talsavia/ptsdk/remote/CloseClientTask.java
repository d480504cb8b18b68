/*
 * Runnable posted to the server's handler thread that closes one TCP client channel and then
 * reports event type 3, with that channel, to the server's listener.
 */
package com.talsavia.ptsdk.remote;

import java.nio.channels.SocketChannel;

class CloseClientTask implements Runnable {
    private final SocketChannel channel;
    final RcServer server;

    CloseClientTask(RcServer server, SocketChannel channel) {
        this.server = server;
        this.channel = channel;
    }

    @Override
    public void run() {
        this.server.tcpServer.closeClient(this.channel);
        this.server.listener.onEvent(3, this.channel);
    }
}
