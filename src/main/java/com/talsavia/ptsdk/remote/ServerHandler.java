package com.talsavia.ptsdk.remote;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Sends packets on the given looper's thread. Message 1 carries a Packet in obj, and other codes
 * are ignored.
 */
class ServerHandler extends Handler {
	final RcServer server;
	
	public ServerHandler(RcServer server, Looper looper){
		super(looper);
		this.server = server;
	}
	@Override
	public void handleMessage(Message msg){		
		switch(msg.what){
		case 1:
			server.sendPacket((Packet) msg.obj);
			break;
		}
	}
}
