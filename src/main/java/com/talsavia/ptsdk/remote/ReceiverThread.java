package com.talsavia.ptsdk.remote;

import com.talsavia.ptsdk.utils.LogUtils;

/**
 * Pulls packets from one source until running is cleared. Data goes to onPacket, and a packet
 * without payload goes to onEvent type 2.
 */
class ReceiverThread extends Thread {
	final RcServer owner;
	volatile boolean running = true;
    private PacketSource source = null;
    
    public ReceiverThread(RcServer owner, String name, PacketSource source) {
        super(name);
        this.owner = owner;
        this.source = source;
    }

    @Override
    public void run() {
        LogUtils.logInfo("RCServer", getName() + ": Receiver thread started!!");

        // Clearing running takes effect only after nextPacket returns, which the source's
        // wakeSelector can force.
        while (running) {
            Packet p = source.nextPacket();
            // With no listener, packets are read and dropped.
            if (p == null) continue;
           if (owner.listener != null) {
                if (p.payload != null) {
                	owner.listener.onPacket(p);
                } else {
                	// packets without payload announce a new connection
                	owner.listener.onEvent(2, p.header.target);
                }
            }
        }
        LogUtils.logInfo("RCServer", getName() + ": Receiver thread exited!!");
    }
}
