package com.talsavia.ptsdk.remote;

import java.net.InetAddress;
import java.nio.channels.SocketChannel;

import com.talsavia.ptsdk.input.control.SocketConnection;
import com.talsavia.ptsdk.utils.LogUtils;

class ManagerListener implements MessageListener {
	final RcManager manager;	

	ManagerListener(RcManager rcManager) {
		manager = rcManager;
	}
	
	@Override
	public void onEvent(int type, Object arg) {
		// Type 2 carries the accepted SocketChannel. ReceiverThread raises it for packets without
		// payload.
		if (type == 2) {
			
			manager.startHeartbeatThread();
			InetAddress remoteAddress = ((SocketChannel) arg).socket().getInetAddress();
            // Uses byte 3 of the remote address, which is the last octet for an IPv4 address.
            manager.connections.add(new SocketConnection(remoteAddress.getAddress()[3], (SocketChannel) arg));
            
            manager.notifyUi(String.format("新客户端(%s) 已连接", remoteAddress));
            LogUtils.logInfo("RCManager",
                    String.format("New Client connected [%s]. Connected(%d)", remoteAddress , manager.connections.size()));
            
		}
		else if (type == 3) {
			LogUtils.logInfo("RCManager", "Client disconnected: " + 
					((SocketChannel) arg).socket().getInetAddress());
		}
	}
	
	@Override
	public void onPacket(Packet p) {
		LogUtils.logInfo("RCManager", "Received data from " + p.header.toString());
		manager.processPacket(p);
	}
}
