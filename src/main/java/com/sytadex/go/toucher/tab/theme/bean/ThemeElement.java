/*
 * Empty abstract base extended by SizeElement, StyleElement and ThemeConfig.
 */
package com.sytadex.go.toucher.tab.theme.bean;

/**
 *         基本数据结构
 */
public abstract class ThemeElement {

	public ThemeElement() {
	}
}
