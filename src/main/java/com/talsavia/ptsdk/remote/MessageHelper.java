/*
 * Static helpers that build and read the byte packets exchanged with remote controllers. The type
 * byte at offset 4 picks the family, and the same action and sub-action values mean different
 * things in each family, so callers check the type first and only then use the matching predicates
 * and readers. Builders write the length field as the total size minus the 4-byte prefix.
 */
package com.talsavia.ptsdk.remote;

import com.talsavia.ptsdk.utils.ByteUtils;
import com.talsavia.ptsdk.utils.LogUtils;

/**
 * Packet layout: bytes 0-3 body length, byte 4 packet type (1 connect, 2 input, 3 command),
 * byte 9 action, byte 10 sub action, arguments from byte 11 on.
 */
public class MessageHelper {
	/**
	 * Adds 4 because the length field counts only the bytes after itself: the heartbeat stores 6
	 * and is 4 + 6 = 10 bytes long.
	 */
	public static final int readPacketLength(byte[] p, int offset) {
		return ByteUtils.readInt(p, offset) + 4;
	}
	
	public static final boolean isConnectType(byte[] p) {
		return p[4] == 1;
	}

	/**
	 * A header-only command packet of 10 bytes with length field 10 - 4 = 6 and action byte 3.
	 */
	public static final byte[] createHeartbeatPacket() {
		byte[] p = new byte[10];
		ByteUtils.writeInt(6, p, 0);
		p[4] = 3;
		p[9] = 3;
		return p;
	}

	/**
	 * Fixed 210-byte layout with length 206: width at 10, height at 14, then three string slots
	 * starting at 18, 82 and 146, each 64 bytes apart, with unused bytes left zero. The strings
	 * use the platform default charset.
	 */
	public static final byte[] createConnectPacket(int screenWidth, int screenHeight, String headMobile, String gameName, String packageName) {
		byte[] p = new byte[210];
		ByteUtils.writeInt(206, p, 0);

		p[4] = 1;
		p[9] = 3;

		ByteUtils.writeInt(screenWidth, p, 10);
		ByteUtils.writeInt(screenHeight, p, 14);
		ByteUtils.copyInto(p, headMobile.getBytes(), 18, headMobile.getBytes().length);
		ByteUtils.copyInto(p, gameName.getBytes(), 82, gameName.getBytes().length);
		ByteUtils.copyInto(p, packageName.getBytes(), 146, packageName.getBytes().length);

		return p;
	}

	public static final boolean isCommandType(byte[] p) {
		return p[4] == 3;
	}

	public static final boolean isMouseEvent(byte[] p) {
		return p[9] == 4;
	}

	public static final boolean isKeyPressed(byte[] p) {
		return p[10] == 1;
	}

	public static final boolean isStickMoved(byte[] p) {
		return p[10] == 2;

	}

	/**
	 * Action values overlap across families: 1 is a connect request here but a screenshot request
	 * in the command family.
	 */
	public static final boolean isConnectRequest(byte[] p) {
		return p[9] == 1;
	}

	public static final boolean isTouchTap(byte[] p) {
		return p[10] == 1;
	}
	
	public static final boolean isTouchMulti(byte[] p) {
		return p[10] == 2;
	}

	public static final boolean isMouseMove(byte[] p) {
		return p[10] == 1;
	}

	public static final boolean isPingReply(byte[] p) {
		return p[9] == 2;
	}

	public static final boolean isMouseClick(byte[] p) {
		return p[10] == 2;
	}

	public static final boolean isScreenshotRequest(byte[] p) {
		return p[9] == 1;
	}

	public static final boolean isResourceRequest(byte[] p) {
		return p[9] == 2;
	}

	public static final boolean isInputType(byte p[]) {
		return p[4] == 2;
	}

	/**
	 * Layout read here: byte 11 action, byte 12 point count, then one 12-byte record per point
	 * from byte 13, holding id, x and y as ints. The count is a signed byte, clamped to 0 if
	 * negative and to the number of whole records present. For example, 37 bytes give (37 - 13) /
	 * 12 = 2 records, so a count of 3 becomes 2, and point 1's y is read at 13 + 12 + 8 = 33. Row
	 * 0 holds only the action, in an array of at least one slot.
	 */
	public static final int[][] parseTouchPoints(byte[] data, int idOffset) {
        LogUtils.logInfo("MessageHelper", "getCtlTouchMultiPoint:data=" + LogUtils.bytesToString(data));
        int count = data.length > 12 ? data[12] : 0;
        int available = data.length > 13 ? (data.length - 13) / 12 : 0;
        if (count < 0) {
        	count = 0;
        }
        if (count > available) {
        	count = available;
        }
        int[][] values = new int[4][count];
        // Row 0 is replaced so that the action has a slot even when count is 0.
        values[0] = new int[Math.max(count, 1)];
        values[0][0] = data.length > 11 ? data[11] : 0;
        int rowIdx, colIdx;
        for (rowIdx = 1; rowIdx < 4; rowIdx++) {
            for (colIdx = 0; colIdx < count; colIdx++) {
            	int offset = 13 + colIdx * 12;
            	offset += (rowIdx - 1) * 4; // field within the point: id, x, y
                if (rowIdx == 1) {
                	values[rowIdx][colIdx] = ByteUtils.readInt(data, offset) + idOffset; // id with offset
                } else {
                	values[rowIdx][colIdx] = ByteUtils.readInt(data, offset);
                }
            }
        }
		return values;
	}

	public static final boolean isTouchEvent(byte[] bytes) {
		return bytes[9] == 3;
	}

	/**
	 * Value 3 means disconnect only for command packets, and touch for input packets.
	 */
	public static final boolean isDisconnectRequest(byte[] bytes) {
		return bytes[9] == 3;
	}

	public static final boolean isStopCommand(byte[] bytes) {
		return bytes[9] == 4;
	}

	public static final int readKeyCode(byte[] bytes) {
		return ByteUtils.readInt(bytes, 11);
	}
	
	public static final boolean isGamepadEvent(byte[] p) {
		return p[9] == 2;
	}

	/**
	 * Key presses carry the code at 11 and the action at 15, while stick packets hold a float at
	 * 15 instead.
	 */
	public static final int readGamepadAction(byte[] bytes) {
		return ByteUtils.readInt(bytes, 15);
	}

	public static final float[] readStickOffsets(byte[] bytes) {
		float[] values = new float[2];
		values[0] = ByteUtils.readFloat(bytes, 15);
		values[1] = ByteUtils.readFloat(bytes, 19);
		
		return values;
	}

	/**
	 * Only indices 0 to 2 are filled: x at 11, y at 15 and action at 19.
	 */
	public static final int[] readTouchTapArgs(byte[] bytes) {
		int[] values = new int[23];
		values[0] = ByteUtils.readInt(bytes, 11);
		values[1] = ByteUtils.readInt(bytes, 15);
		values[2] = ByteUtils.readInt(bytes, 19);
		return values;
	}

	public static final boolean isTouchData(byte[] bytes) {
		return bytes[9] == 3;
	}

	/**
	 * Signed x and y offsets read as ints from 11 and 15.
	 */
	public static final int[] readMouseMove(byte[] bytes) {
		int[] values = new int[2];
		values[0] = ByteUtils.readInt(bytes, 11);
		values[1] = ByteUtils.readInt(bytes, 15);
		return values;
	}

	/**
	 * Key code at 11, action at 15.
	 */
	public static final int[] readMouseClick(byte[] bytes) {
		int[] values = new int[2];
		values[0] = ByteUtils.readInt(bytes, 11);
		values[1] = ByteUtils.readInt(bytes, 15);
		return values;
	}
}
