package com.galribex.config;

/**
 * Stand-in for the com.galribex ad SDK's ad network entry (the ad service is not rebuilt): the app's key
 * at that network, which the fetch runnables hand to the request.
 */
public class AdNetworkConfig {
	public String networkKey;
}
