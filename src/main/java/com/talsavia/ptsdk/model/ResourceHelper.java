package com.talsavia.ptsdk.model;

import com.talsavia.ptsdk.utils.LogUtils;

public class ResourceHelper {
	/**
	 * Rotates hash + "!" + name left by shift characters. For hash "ab", name "cd" and shift 2
	 * this gives "!cdab". A negative shift throws.
	 */
	public static String rotate(String hash, String name, int shift) {
		String toBeShifted = hash + "!" + name;
		
		// A shift equal to the length is kept and gives the string unchanged. Only a larger shift
		// is reduced modulo the length.
		if(shift > toBeShifted.length())
			shift = shift % (toBeShifted.length());
		
		String after = toBeShifted.substring(0, shift);
		String front = toBeShifted.substring(shift);
		
		
		LogUtils.logInfo("AppModel", "pad-"+front + after);
		
		return front + after;
	}
	
	public static String buildLayoutUrl(String packageName, String packageVary, String sign){
		
		return new StringBuilder()
		.append("http://front.sdk.example/resource/layouting/")
		.append(packageName)
		.append("!")
		.append(packageVary)
		.append("/?sign=")
		.append(sign)
		.toString();

	}
}
