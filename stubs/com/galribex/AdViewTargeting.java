package com.galribex;

/**
 * Stand-in for the com.galribex ad SDK's targeting settings (the ad service is not rebuilt): only the run
 * mode the adapters read; TEST would turn on their debug logs.
 */
public class AdViewTargeting {

	public enum RunMode {
		NORMAL, TEST
	}

	private static RunMode runMode = RunMode.NORMAL;

	public static RunMode getRunMode() {
		return runMode;
	}
}
