package com.talsavia.ptsdk.remote;

import com.talsavia.ptsdk.utils.ByteUtils;
import com.talsavia.ptsdk.utils.LogUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * Splits the TCP byte stream into length-prefixed messages. Each returned packet has type 1, the
 * sending client as target, and one whole message as payload.
 */
public class TcpServer implements PacketSource {

    private final String tag = "TCPServer";
    private final int port = 2048;

    private Selector selector = null;

    private ServerSocketChannel serverChannel = null;
    private SocketChannel clientChannel = null;
    /**
     * Replaced by a client's own buffer after the first read.
     */
    private ByteBuffer readBuffer = ByteBuffer.allocate(2048);

    private ArrayList clients = new ArrayList();

    private byte[] readBytes = null;
    private int readOffset = 0;
    private int pendingLength = 0;

    private Packet packet = null;

	/**
	 * A port of 0 opens an unconnected client channel instead of a server. sendPacket with a null
	 * target writes to that channel.
	 */
	public TcpServer(int nPort) {
		if (nPort != 0) {
            bindServer(nPort);
        } else {
            connectClient();
        }
        // Template packet: its header.target holds the client read last, and each message packet
        // copies it.
        packet = new Packet();
        packet.header.type = 1;
	}

	/**
     * Binds a non-blocking server socket to the given local port.
     *
     * @param port The local port.
     */
    private boolean bindServer(int port) {
        boolean success = true;
        try {
            selector = Selector.open();
            serverChannel = ServerSocketChannel.open();
            serverChannel.configureBlocking(false);
            ServerSocket serverSocket = serverChannel.socket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(port));
            serverChannel.register(selector, SelectionKey.OP_ACCEPT);
        } catch (IOException e) {
            e.printStackTrace();
            serverChannel = null;
            success = false;
        }
        return success;
    }

    /** Opens a blocking client channel; it is not connected here. */
    private boolean connectClient() {
        boolean success = true;
        try {
            selector = Selector.open();
            clientChannel = SocketChannel.open();
            clientChannel.configureBlocking(true);
        } catch (IOException e) {
            e.printStackTrace();
            clientChannel = null;
            success = false;
        }
        return success;
    }

    @Override
    public Packet nextPacket() {
        /* Get pending data to return */
        LogUtils.logInfo("TCPServer", "Pendding data length:" + pendingLength);
        // Needs the four prefix bytes at readOffset. A message is returned only once pendingLength
        // covers all of it.
        if (pendingLength >= 4 && readOffset + 4 <= readBytes.length) {
            // The length counts the prefix too, because the copy starts at the prefix. With 30
            // bytes pending and a length of 12, bytes 0 to 11 are returned, the offset becomes 12
            // and 18 bytes remain.
            final int nextEventLength = MessageHelper.readPacketLength(readBytes,
                    readOffset);
            LogUtils.logInfo("TCPServer", "NextEventLength:" + nextEventLength);
            if (nextEventLength <= 0) {
                LogUtils.logWarning(tag, "Invalid event length: " + nextEventLength);
                // A zero or negative length discards every pending byte.
                pendingLength = 0;
            } else if (pendingLength >= nextEventLength) {
                // each message in a packet of its own: its reply is sent later, on the handler thread
                packet = Packet.create(1, packet.header.target, ByteUtils.copyRange(readBytes, readOffset,
                        readOffset + nextEventLength));
                readOffset += nextEventLength;
                pendingLength -= nextEventLength;
                return packet;
            }
        }

        /* Read from network: the bytes not consumed yet stay at the front of their client's buffer */
        readBuffer.clear();
        if (pendingLength > 0)
            readBuffer.put(readBytes, readOffset, pendingLength);
        readOffset = 0;
        try {
            // keys left selected by the last call (one client is read per call) come first
            if (selector.selectedKeys().isEmpty() && selector.select() == 0)
                return null;

            Set keys = selector.selectedKeys();
            Iterator iter = keys.iterator();

            while (iter.hasNext()) {
                SelectionKey key = (SelectionKey) iter.next();
                // Removed so the key is not handled twice. Only one key is handled per call.
                iter.remove();

                if (key.isReadable()) {
                	SocketChannel client = (SocketChannel) key.channel();
                    if(client.socket().isClosed())
                    	LogUtils.logWarning(tag, "Peer closed");
                    key.interestOps(SelectionKey.OP_READ);
                    ByteBuffer buffer = (ByteBuffer) key.attachment();
                    int len;
                    try {
                        // Appends after any leftover bytes, because the buffer's position sits
                        // after them.
                        len = client.read(buffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                        len = -1; // a failed read ends the connection, as a close does
                    }
                    LogUtils.logInfo("TCPServer", "Read Len======" + len);
                    // Nothing read, or the client's buffer is full: the call returns null.
                    if (len == 0) {
                        break;
                    } else if (len < 0) {
                        key.cancel();
                        closeClient(client);
                        break;
                    }
                    // Position counts leftover plus new bytes, and flip prepares them for reading.
                    // readBytes shares the buffer's array, so framing restarts at offset 0.
                    readBuffer = buffer;
                    pendingLength = readBuffer.position();
                    packet.header.target = client;
                    readBuffer.flip();
                    readBytes = readBuffer.array();
                    break;
                } else if (key.isAcceptable()) {
                    ServerSocketChannel server = (ServerSocketChannel) key
                            .channel();
                    SocketChannel client = server.accept();
                    client.configureBlocking(false);
                    // Each client gets its own 2048-byte buffer as attachment, so partial messages
                    // from different clients never mix.
                    client.register(selector, SelectionKey.OP_READ, ByteBuffer.allocate(2048));
                    clients.add(client);

                    LogUtils.logInfo("TCPServer",
                            "A new TCP client connected!!");
                    // A null payload announces the accepted client, and ReceiverThread turns it
                    // into event 2.
                    return Packet.create(1, client, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void sendPacket(Packet p) {
        SocketChannel channel = (p.header.target == null) ? clientChannel
                : (SocketChannel) p.header.target;
        if (channel != null) {
            writeBytes(channel, p.payload);
        }
    }

    /**
     * The client leaves the list even if close throws.
     */
    public void closeClient(SocketChannel client) {
        try {
            client.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        clients.remove(client);
    }

    public void writeBytes(SocketChannel client, byte[] bytes) {
        ByteBuffer writeBuffer = ByteBuffer.wrap(bytes);
        try {
            // a non-blocking write takes what the socket's buffer has room for
            while (writeBuffer.hasRemaining()) {
                // Retries after a yield until every byte is written. An IOException ends the loop
                // and is only printed.
                if (client.write(writeBuffer) == 0)
                    Thread.yield();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes every client, then the server channel and the selector. The selector is closed only
     * when a server channel exists.
     */
    public void closeAll() {
        // iterate over a copy, closeClient removes from the list
        for (Object client : new ArrayList(clients)) {
            closeClient((SocketChannel) client);
        }

        if (serverChannel != null) {
            Set keysSet = selector.keys();
            Iterator iterator = keysSet.iterator();
            while (iterator.hasNext()) {
                SelectionKey key = (SelectionKey) iterator.next();
                if (serverChannel == key.channel()) {
                    key.cancel();
                    try {
                        serverChannel.close();
                        selector.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        LogUtils.logInfo("TCPServer", "TCP Server Socket Channel is closed");
    }

    /**
     * Makes a blocked select return 0, so nextPacket returns null and its caller can check its
     * running flag.
     */
    public void wakeSelector() {
        selector.wakeup();
    }
}
