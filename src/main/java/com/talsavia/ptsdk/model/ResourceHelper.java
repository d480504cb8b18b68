package com.talsavia.ptsdk.model;

import com.talsavia.ptsdk.utils.LogUtils;

public class ResourceHelper {
	public static String rotate(String hash, String name, int shift) {
		String toBeShifted = hash + "!" + name;
		
		if(shift > toBeShifted.length())
			shift = shift % (toBeShifted.length());
		
		String after = toBeShifted.substring(0, shift);
		String front = toBeShifted.substring(shift);
		
		
		LogUtils.logInfo("AppModel", "pad-"+front + after);
		
		return front + after;
	}
	
	public static String buildLayoutUrl(String hash, String name, String sign){
		
		return new StringBuilder()
		.append("http://front.sdk.example/resource/layouting/")
		.append(hash)
		.append("!")
		.append(name)
		.append("/?sign=")
		.append(sign)
		.toString();

	}
}
