package com.talsavia.ptsdk.remote;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;

/**
 * Each datagram becomes a packet of type 2 with the sender's address as target.
 */
public class UdpServer implements PacketSource {

	private final String tag = "UDPServer";
	private final int port = 256;;

	private Selector selector = null;

	private DatagramChannel channel;
	private DatagramSocket socket;

	/**
	 * Datagrams longer than 256 bytes are cut to 256 by receive.
	 */
	private ByteBuffer receiveBuffer = ByteBuffer.allocate(256);
	private ByteBuffer sendBuffer = ByteBuffer.allocate(256);

	public UdpServer(int nPort) {
		bindSocket(nPort);
	}

	private void sendBytes(SocketAddress toAddr, byte[] bytes) {
		sendBuffer.clear();
		// A payload over 256 bytes throws BufferOverflowException, which is not caught here.
		sendBuffer.put(bytes);
		sendBuffer.flip();
		try {
			// Non-blocking: when the socket has no room, nothing is sent and the datagram is lost.
			channel.send(sendBuffer, toAddr);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean bindSocket(int nPort) {
		boolean success = true;
		try {
			selector = Selector.open();
			channel = DatagramChannel.open();
			channel.configureBlocking(false);
			socket = channel.socket();
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(nPort));
			channel.register(selector, SelectionKey.OP_READ);
		} catch (IOException e) {
			e.printStackTrace();
			channel = null;
			success = false;
		}

		return success;
	}

	@Override
	public Packet nextPacket() {
		try {
			// Blocks until a datagram arrives or wakeSelector is called. The wakeup case returns
			// null.
			if (selector.select() == 0)
				return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		Set keys = selector.selectedKeys();
		Iterator iter = keys.iterator();

		while (iter.hasNext()) {
			SelectionKey key = (SelectionKey) iter.next();
			iter.remove();

			if (key.isReadable()) {
				DatagramChannel dc = (DatagramChannel) key.channel();

				receiveBuffer.clear();
				InetSocketAddress client = null;
				try {
					client = (InetSocketAddress) dc.receive(receiveBuffer);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				key.interestOps(SelectionKey.OP_READ);

				// The payload is the whole shared 256-byte array, not only the bytes received. The
				// next receive overwrites it.
				return Packet.create(2, client, receiveBuffer.array());
			}
		}

		return null;
	}

	public void sendPacket(Packet p) {
		sendBytes((SocketAddress) p.header.target, p.payload);
	}

	public void closeChannel() {
		if (channel != null) {
			try {
				channel.close();
				selector.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void wakeSelector() {
		selector.wakeup();
	}
}
