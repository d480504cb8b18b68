/*
 * Holds an upgrade's signature, download URL, file path and version, together with the
 * UpgradeHelper it belongs to.
 */
package com.talsavia.ptsdk.utils;

public class UpgradeInfo {

	final UpgradeHelper owner;

	public UpgradeInfo(UpgradeHelper owner, String sign, String url, String filePath, int version) {
		this.owner = owner;
		this.sign = sign;
		this.url = url;
		this.filePath = filePath;
		this.version = version;
	}

	public String sign;
	public String url;
	public String filePath;
	public int version;
}
