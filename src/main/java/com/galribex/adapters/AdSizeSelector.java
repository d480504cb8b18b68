/*
 * Maps a screen width to one of three standard ad banner sizes, stored as strings; the constructor
 * picks the size once and the getters only read it.
 */
package com.galribex.adapters;

/**
 * 广告尺寸选择器
 * 
 * @description 获取广告尺寸
 */
final class AdSizeSelector {
	/**
	 * 广告宽
	 */
	private String adWidth = "320";
	/**
	 * 广告高
	 */
	private String adHeight = "48";
	/**
	 * 展示大小(宽)
	 */
	private int screenWidth = -1;

	/**
	 * 广告尺寸选择器构造方法
	 */
	public AdSizeSelector(int width) {
		this.screenWidth = width;
		// Widths up to 480, including zero or negative, keep 320x48; for example, 600 falls to
		// 468x60.
		if (this.screenWidth <= 480) {
			adWidth = "320";
			adHeight = "48";
		} else if (this.screenWidth < 728) {
			adWidth = "468";
			adHeight = "60";
		} else if (this.screenWidth >= 728) {
			// Widths of 728 or more get 728x90.
			adWidth = "728";
			adHeight = "90";
		}
	}

	/**
	 * 获取广告展示宽
	 */
	public final String getAdWidth() {
		return this.adWidth;
	}

	/**
	 * 获取广告展示高
	 */
	public final String getAdHeight() {
		return this.adHeight;
	}
}
