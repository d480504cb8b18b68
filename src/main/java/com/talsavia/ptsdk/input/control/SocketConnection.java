/*
 * A type-2 entry that wraps an already connected SocketChannel, together with a device id, a
 * timeout preset to 10000 and the peer address read once at construction.
 */
package com.talsavia.ptsdk.input.control;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

public class SocketConnection extends BaseEntry
{
    public int deviceId;
    public long timeout;
    public InetSocketAddress remoteAddress;
    public SocketChannel channel;
    
    public SocketConnection(int deviceId, SocketChannel socketchannel)
    {
        super();
        type = 2;
        this.deviceId = deviceId;
        timeout = 10000L;
        channel = socketchannel;
        // getRemoteSocketAddress returns null for an unconnected socket, so the channel should be
        // connected before this is built.
        remoteAddress = (InetSocketAddress)socketchannel.socket().getRemoteSocketAddress();
    }
}
