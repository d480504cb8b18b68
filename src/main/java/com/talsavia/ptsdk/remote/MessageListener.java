/*
 * Callback through which the server hands over decoded packets and numbered connection events,
 * each event carrying an event-specific argument.
 */
package com.talsavia.ptsdk.remote;

public interface MessageListener {
    public void onPacket(Packet packet);
    public void onEvent(int type, Object arg);
}
