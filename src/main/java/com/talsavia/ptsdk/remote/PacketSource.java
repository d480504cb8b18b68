package com.talsavia.ptsdk.remote;

public interface PacketSource {
	/**
	 * Returns null when nothing is ready. Callers skip null and ask again.
	 */
	Packet nextPacket();
}
