package com.talsavia.ptsdk.remote;

import com.talsavia.ptsdk.input.control.SocketConnection;
import com.talsavia.ptsdk.utils.LogUtils;

import java.util.ArrayList;

/**
 * Every 2000 ms, takes 2000 from each connection's timeout and drops a connection whose timeout
 * falls below zero. Outside test mode it ends once no connection is left, and then stops the
 * service.
 */
class HeartbeatThread extends Thread {
	final RcManager manager;
	private volatile boolean running = false ;

    public HeartbeatThread(RcManager manager) {
        super("PTHB");
        this.manager = manager;
    }
    
    public void stopRunning(){
    	running = false;
    }

    @Override
    public void run() {
        // Set at the start of run, so a stopRunning call made before the thread starts has no
        // effect.
        running = true;

        while (running) {
        	final long timeInterval = 2000;
            try {
				Thread.sleep(timeInterval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            if (manager.testMode || (manager.connections.size() > 0 )){
            	// Iterates a copy because removeConnection changes the list. The break drops at
            	// most one connection per tick.
            	for (SocketConnection aConnection : new ArrayList<SocketConnection>(manager.connections)) {
            		aConnection.timeout -= timeInterval;
            		if (aConnection.timeout < 0L) {
            			manager.removeConnection(aConnection.remoteAddress.getAddress());
            			LogUtils.logInfo("HeartbeatThread", String.format("Client[%s] no response long time, remove it. Connected(%d)",
            					aConnection.remoteAddress.getAddress(), manager.connections.size()));

            			break;
            		}
            	}
            } else {
                break;
            }
        }
        
        LogUtils.logInfo("HeartbeatThread", "HeartbeatThread die");
        manager.heartbeatThread = null;
        manager.stopService();
    }
}
