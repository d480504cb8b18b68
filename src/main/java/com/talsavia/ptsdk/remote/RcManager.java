/*
 * Process-wide coordinator of the remote-control service. It starts the server and heartbeat
 * thread, and takes each received packet, routing it by the type byte. Input goes to the processor
 * on the overlay view's thread, connect packets are answered only in test mode, and commands
 * trigger screenshots, resource transfer, disconnects or game exit. Connections are kept in a list
 * and found by remote IP address alone.
 */
package com.talsavia.ptsdk.remote;

import android.os.Environment;
import android.os.Message;

import com.talsavia.ptsdk.manager.AppConfig;
import com.talsavia.ptsdk.manager.GrapeManager;
import com.talsavia.ptsdk.input.control.SocketConnection;
import com.talsavia.ptsdk.manager.globaldata.GlobalData;
import com.talsavia.ptsdk.utils.FileSender;
import com.talsavia.ptsdk.utils.GLScreenShot;
import com.talsavia.ptsdk.utils.LogUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

public class RcManager {

	/**
	 * Lazily created on the first getInstance call.
	 */
	private static RcManager instance = null;
	private RcServer server = null;
	/**
	 * Looked up by IP address only, so two clients on one host map to the first entry.
	 */
	ArrayList<SocketConnection> connections = new ArrayList<SocketConnection>();
    private RcProcessor processor = null;
    boolean testMode = false;
	HeartbeatThread heartbeatThread;

	private RcManager() {
        this.processor = RcProcessor.getInstance();
    }

	public static RcManager getInstance() {
		if (instance == null) {
			instance = new RcManager();
		}

		return instance;
	}
	
	/**
	 * conn is null when no listed connection has the sender's IP. Command replies are addressed by
	 * IP rather than by connection.
	 */
	void processPacket(Packet packet) {
		SocketConnection conn = findConnection(packet.header.getRemoteAddress());
		byte[] data = packet.payload;

		LogUtils.logInfo("RCManager", "Translate bytes len: " + data.length);
		if (MessageHelper.isInputType(data)) {
			// input goes to the screen on its own thread, as a copy: the UDP reader reuses its buffer
			final byte[] input = data.clone();
			GlobalData.overlayView.post(new Runnable() {
				@Override
				public void run() {
					processor.dispatch(conn, input);
				}
			});
        } else if (MessageHelper.isConnectType(data)) {
			// A connect request is answered on the same packet object, so the reply keeps the
			// incoming header and goes back through the same pipe with this device's screen size.
			if (testMode) {
				if (MessageHelper.isConnectRequest(data)) {
					packet.payload = MessageHelper.createConnectPacket(GlobalData.screenWidth,
							GlobalData.screenHeight, "TestHostName", AppConfig.gameTitle, AppConfig.packageName);
					server.enqueuePacket(packet);
				} else if (MessageHelper.isPingReply(data)) {
					if (conn != null) {
						// A ping reply resets the connection's timeout to 10000 and is echoed
						// back, but only for a known connection.
						conn.timeout = 10000L;
						server.enqueuePacket(packet);
					}
				} else if (MessageHelper.isTouchEvent(data)) {

				}
			}
        } else if (MessageHelper.isCommandType(data)) {
			// Command actions: 1 screenshot, 2 resource, 3 disconnect, 4 stop the game.
			if (MessageHelper.isScreenshotRequest(data)) {
				takeScreenshot(packet.header.getRemoteAddress());
            } else if (MessageHelper.isResourceRequest(data)) {
				LogUtils.logInfo("RCManager", "CMD: Request Resource");
				sendResource(packet.header.getRemoteAddress());
            } else if (MessageHelper.isDisconnectRequest(data)) {
				removeConnection(packet.header.getRemoteAddress());
			} else if (MessageHelper.isStopCommand(data)) {
				GrapeManager.getInstance().exitGame();
			}
		}
	}


	/**
	 * Sends a what = 1 message carrying the text to the overlay view.
	 */
	void notifyUi(String msg) {
		Message uiMsg = Message.obtain();
		uiMsg.what = 1;
		uiMsg.obj = msg;
		GlobalData.overlayView.sendMessage(uiMsg);
	}

	/**
	 * The channel close is queued on the server's handler thread, while the list entry is removed
	 * at once, so the UI message is sent before the socket is closed.
	 */
	void removeConnection(InetAddress address) {
		SocketConnection conn = findConnection(address);
		if (conn == null) {
			return;
		}
		this.server.closeConnection(conn.channel);
		connections.remove(conn);
		String msg = String.format("\u5ba2\u6237\u7aef [%s] \u5df2\u65ad\u5f00", address);

		LogUtils.logInfo("RCManager", "Rc is removed [" + address + "], connected: " + connections.size());
		this.notifyUi(msg);
	}

	private void takeScreenshot(InetAddress address) {
		GLScreenShot screenShot = GLScreenShot.getInstance();
		screenShot.setMode(GLScreenShot.MODE_JPEG);
		// The handler gets the requester's address so the captured JPEG can be routed back to it.
		CaptureHandler handler = new CaptureHandler(this, address);
		screenShot.setCallback(handler);
		screenShot.requestShot();
	}
	
	private void sendResource(InetAddress address) {
		// Looks for the resource under the app's data directory and passes null as the path when
		// it is absent.
		File file = new File(Environment.getDataDirectory() + "/data/" + AppConfig.packageName + "/ptsdk/m.z");
		FileSender sender = new FileSender(2);
		if (file.exists()) {
			sender.sendFile(address, file.getAbsolutePath());
		} else {
			LogUtils.logWarning("RCManager", "Mobile Resource " + file.getAbsolutePath() + " not found");
			sender.sendFile(address, null);
		}
	}

	private void removeAllConnections() {
		// iterate over a copy, removeConnection modifies the list
		for (SocketConnection conn : new ArrayList<SocketConnection>(connections)) {
			removeConnection(conn.remoteAddress.getAddress());
		}
	}

	/**
	 * First connection whose IP equals the address, or null.
	 */
	private SocketConnection findConnection(InetAddress address) {
		SocketConnection rc = null;

		for (SocketConnection conn : connections) {
			if (conn.remoteAddress.getAddress().equals(address)) {
				rc = conn;
				break;
			}
		}
		return rc;
	}

	/**
	 * Starts the thread only on the first call, because the field is set at that point.
	 */
	final void startHeartbeatThread() {
		if (heartbeatThread == null) {
			heartbeatThread = new HeartbeatThread(this);
			heartbeatThread.start();
		}
	}

	/**
	 * Connections are removed before server is cleared, because removeConnection posts through the
	 * server. When no server exists, nothing is stopped, the heartbeat thread included.
	 */
	final void stopService() {
		if (server != null) {
			removeAllConnections();
			server.stop();
			server = null;
			LogUtils.logInfo("RCManager", "Network service stopped");

			if (heartbeatThread != null) {
				heartbeatThread.stopRunning();
			}
		}
	}

	public void setTestMode(boolean b) {
		this.testMode = b;
	}

	/**
	 * Each heartbeat goes over UDP (pipe type 2) to the client's IP on port 18899, the same port
	 * the service listens on.
	 */
	public void sendHeartbeat() {
		for (SocketConnection conn : connections) {
			Packet packet = Packet.create(2,
					new InetSocketAddress(conn.remoteAddress.getAddress(), 18899),
					MessageHelper.createHeartbeatPacket());
			server.enqueuePacket(packet);
		}
	}

	/**
	 * heartbeatThread is null until startHeartbeatThread has run.
	 */
	public void stopHeartbeatThread() {
		heartbeatThread.stopRunning();
	}

	/**
	 * Workers start before the handler thread, so enqueuePacket and closeConnection only work once
	 * startHandlerThread has created the handler.
	 */
	public void startService() {
		this.startHeartbeatThread();
		if (server != null) {

			LogUtils.logInfo("RCManager", "Network service has started");
		} else {
			LogUtils.logInfo("RCManager", "start Network service");
			server = new RcServer(18899, new ManagerListener(this));
			server.startWorkers();
			server.startHandlerThread();
		}
	}
}
