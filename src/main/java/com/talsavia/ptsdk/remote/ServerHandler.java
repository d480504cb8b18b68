package com.talsavia.ptsdk.remote;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ServerHandler extends Handler {
	final RcServer manager;
	
	public ServerHandler(RcServer manager, Looper looper){
		super(looper);
		this.manager = manager;
	}
	@Override
	public void handleMessage(Message msg){		
		switch(msg.what){
		case 1:
			manager.sendPacket((Packet) msg.obj);
			break;
		}
	}
}
