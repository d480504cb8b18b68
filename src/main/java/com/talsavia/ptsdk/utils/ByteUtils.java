/*
 * Static helpers that pack ints into byte arrays, read ints, shorts and floats back, copy byte
 * ranges and split text on whitespace.
 */
package com.talsavia.ptsdk.utils;

public class ByteUtils {
	/**
	 * Big-endian: bytes 00 00 01 02 at offset give 258; masking with 0xFF stops negative bytes
	 * from sign-extending into the higher bits.
	 */
	public static int readInt(byte[] bytes, int offset) {
		int r = 0;
		r = (bytes[offset + 0] & 0xFF) << 24 |
				(bytes[offset + 1] & 0xFF) << 16 |
				(bytes[offset + 2] & 0xFF) << 8 |
				(bytes[offset + 3] & 0xFF);
		return r;
	}
	
	public static short readShort(byte[] bytes) {
		short r = (short) ( bytes[0] & 0xFF); 
		r = (short) (r << 8 | ( bytes[1] & 0xFF));
		return r;
	}
	
	/**
	 * The big-endian inverse of readInt, so 258 becomes 00 00 01 02. The shift of the top byte
	 * sign-extends, but the byte cast keeps only the low 8 bits.
	 */
	public static void writeInt(int data, byte[] bytes, int offset) {
		for ( int i = 0; i < 4; i++ ) {
			int mask = 0xFF << ((3 - i) * 8);
			int mdata = data & mask;
			bytes[offset + i] = (byte) (mdata >> ((3 - i) * 8));
		}
	}
	
	public static void copyInto(byte[] out, byte[] in, int offset, int len) {
		for ( int i = 0; i < len; i++ ) {
			out[offset + i] = in[i];
		}
	}
	
	/**
	 * Copies the half-open range from start up to but not including end; end below start throws
	 * when the array is created.
	 */
	public static byte[] copyRange(byte[] in, int start, int end) {
		byte[] out = new byte[end - start];
		for ( int i = start; i < end; i++ ) {
			out[i - start] = in[i];
		}
		return out;
	}
	
	public static String[] splitWords(String in) {
		return in.split("[\\s]+");
	}
	
	/**
	 * Unlike readInt, this reads little-endian with the first byte lowest, then reinterprets the
	 * 32 bits as an IEEE float.
	 */
	public static float readFloat(byte[] bytes, int offset) {
		long l = 0;
		l = l | bytes[offset + 0] & 0xFF;
		l = l | (bytes[offset + 1] & 0xFF) << 8;
		l = l & 0xFFFF | (bytes[offset + 2] & 0xFF) << 16;
		l = l & 0xFFFFFF | (bytes[offset + 3] & 0xFF) << 24;
		return Float.intBitsToFloat((int) l);
	}
}
