package com.talsavia.ptsdk.remote;

/**
 * A header with type and target, plus a payload. A null payload announces a new connection rather
 * than data.
 */
public class Packet {
	public Pipe header;
	public byte[] payload;
	
	public Packet() {
		this.header = new Pipe();
	}

	public static Packet create(int type, Object target, byte[] payload) {
		Packet packet = new Packet();
		packet.header = Pipe.create(type, target);
		packet.payload = payload;
		return packet;
	}
}
