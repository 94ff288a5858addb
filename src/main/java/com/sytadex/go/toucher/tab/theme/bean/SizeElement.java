package com.sytadex.go.toucher.tab.theme.bean;

/**
 * 属性size
 */
public class SizeElement extends ThemeElement {
	/**
	 * 按钮的宽度
	 */
	public int size;
	/**
	 * 和默认样式的比例
	 */
	public float ratio;
	/**
	 * 是否显示
	 */
	public boolean visible;
}
