/*
 * Sends one file over TCP to port 18881 at a given address, as a 4-byte big-endian length followed
 * by the file's bytes. Constructor mode 1 binds a server socket on the same port with address
 * reuse, and listening records whether binding worked.
 */
package com.talsavia.ptsdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class FileSender {
	public static boolean enabled = false;
	private boolean listening = false;
	private ServerSocket serverSocket;
	private static final int listenPort = 18881;
	/**
	 * Any mode other than 1 creates no server socket and leaves listening false.
	 */
	public FileSender(int mode) {
		if (mode == 1) {
			listening = startServer();
		}
	}
	private boolean startServer() {
		boolean result = true;
		try {
			serverSocket = new ServerSocket();
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(listenPort));
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	/**
	 * Returns true only when connecting and every write succeed. A null filename sends just a
	 * zero-length header. A missing file also sends a zero header, since File.length gives 0, and
	 * then fails when opened, returning false.
	 */
	public boolean sendFile(InetAddress ip, String filename) {
		int fileSize = 0;
		boolean result = false;

		if (filename != null) {
			File file = new File(filename);
			fileSize = (int)file.length();
		}
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(ip, listenPort));
		} catch (IOException e1) {
			e1.printStackTrace();
			return result;
		}

		OutputStream os = null;
		// The header has to be written before the read loop, because the loop reuses this buffer
		// for file chunks of up to 10240 bytes.
		byte[] buffer = new byte[10240];
		// 4-byte big-endian length header, followed by the file contents
		ByteUtils.writeInt(fileSize, buffer, 0);
		try {
			os = socket.getOutputStream();
            os.write(buffer, 0, 4);
			if (filename != null) {
				try (FileInputStream fis = new FileInputStream(new File(filename))) {
					for (int count; (count = fis.read(buffer)) > 0;) {
						os.write(buffer, 0, count);
					}
				}
			}
            os.close();
			socket.close();
		} catch ( IOException e ) {
			e.printStackTrace();
            try {
                socket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
			return result;
		}
		LogUtils.logInfo("FileTransfer", "Sent file: " + filename);
		result = true;
		return result;
	}
}
