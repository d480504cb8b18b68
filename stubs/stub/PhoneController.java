/*
 * Stand-in for the phone controller, the device at the other end of the app's remote-control server
 * (RcManager, TCP and UDP port 18899). It connects over TCP, sends the packets MessageHelper reads (built
 * here from the layout in its comment: bytes 0-3 body length, byte 4 type, byte 9 action, byte 10 sub
 * action, arguments from byte 11; ints big-endian, stick floats little-endian), reads the server's
 * replies, and receives the files the app sends to the phone's port 18881 (4-byte length, then the bytes).
 */
package stub;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PhoneController implements Closeable {
	public static final int PORT = 18899;
	public static final int FILE_PORT = 18881;

	private final InetSocketAddress server;
	private final Socket socket = new Socket();
	private final DatagramSocket udp;
	private final DataInputStream in;
	private final int timeoutMs;
	private ServerSocket files;

	public PhoneController(String host, int timeoutMs) throws IOException {
		this.server = new InetSocketAddress(host, PORT);
		this.timeoutMs = timeoutMs;
		socket.connect(server, timeoutMs);
		socket.setSoTimeout(timeoutMs);
		in = new DataInputStream(socket.getInputStream());
		udp = new DatagramSocket();
		udp.setSoTimeout(timeoutMs);
	}

	/** A packet of the given type, action and sub action with room for argBytes of arguments. */
	private static ByteBuffer packet(int type, int action, int sub, int argBytes) {
		ByteBuffer p = ByteBuffer.allocate(11 + argBytes);
		p.putInt(0, 7 + argBytes);
		p.put(4, (byte) type).put(9, (byte) action).put(10, (byte) sub);
		p.position(11);
		return p;
	}

	public static byte[] connectRequest() {
		return packet(1, 1, 0, 0).array();
	}

	public static byte[] ping() {
		return packet(1, 2, 0, 0).array();
	}

	public static byte[] gamepadKey(int gpCode, int action) {
		return packet(2, 2, 1, 8).putInt(gpCode).putInt(action).array();
	}

	public static byte[] stick(int gpCode, float x, float y) {
		ByteBuffer p = packet(2, 2, 2, 12).putInt(gpCode);
		return p.order(ByteOrder.LITTLE_ENDIAN).putFloat(x).putFloat(y).array();
	}

	public static byte[] touchTap(int x, int y, int action) {
		return packet(2, 3, 1, 12).putInt(x).putInt(y).putInt(action).array();
	}

	/** Byte 11 the action, byte 12 the count, then id, x, y of each point. */
	public static byte[] touchMulti(int action, int[] ids, int[] x, int[] y) {
		ByteBuffer p = packet(2, 3, 2, 2 + 12 * ids.length).put((byte) action).put((byte) ids.length);
		for (int i = 0; i < ids.length; i++)
			p.putInt(ids[i]).putInt(x[i]).putInt(y[i]);
		return p.array();
	}

	public static byte[] mouseMove(int dx, int dy) {
		return packet(2, 4, 1, 8).putInt(dx).putInt(dy).array();
	}

	public static byte[] mouseClick(int key, int action) {
		return packet(2, 4, 2, 8).putInt(key).putInt(action).array();
	}

	public static byte[] screenshotRequest() {
		return packet(3, 1, 0, 0).array();
	}

	public static byte[] resourceRequest() {
		return packet(3, 2, 0, 0).array();
	}

	public static byte[] disconnectRequest() {
		return packet(3, 3, 0, 0).array();
	}

	public static byte[] stopCommand() {
		return packet(3, 4, 0, 0).array();
	}

	public void send(byte[] packet) throws IOException {
		socket.getOutputStream().write(packet);
		socket.getOutputStream().flush();
	}

	public void sendUdp(byte[] packet) throws IOException {
		udp.send(new DatagramPacket(packet, packet.length, server));
	}

	/** The next packet the server sends over TCP, whole (length bytes included). */
	public byte[] readPacket() throws IOException {
		int length = in.readInt();
		byte[] p = new byte[4 + length];
		ByteBuffer.wrap(p).putInt(length);
		in.readFully(p, 4, length);
		return p;
	}

	/** The next datagram the server sends to this client's UDP port. */
	public byte[] readUdp() throws IOException {
		DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
		udp.receive(p);
		return java.util.Arrays.copyOf(p.getData(), p.getLength());
	}

	/** True when the server closes the connection within the timeout. */
	public boolean awaitClosed() throws IOException {
		try {
			return in.read() < 0;
		} catch (SocketTimeoutException e) {
			return false;
		}
	}

	/** Opens the phone's file port; do it before asking for a file. */
	public void listenForFiles() throws IOException {
		files = new ServerSocket();
		files.bind(new InetSocketAddress(FILE_PORT));
		files.setSoTimeout(timeoutMs);
	}

	/** The next file sent to the file port: its bytes. */
	public byte[] receiveFile() throws IOException {
		try (Socket s = files.accept()) {
			s.setSoTimeout(timeoutMs);
			DataInputStream data = new DataInputStream(s.getInputStream());
			int length = data.readInt();
			byte[] file = new byte[length];
			data.readFully(file);
			return file;
		}
	}

	@Override
	public void close() throws IOException {
		socket.close();
		udp.close();
		if (files != null)
			files.close();
	}
}
