/*
 * Base for named theme beans, holding a name and a layer order.
 */
package com.sytadex.go.toucher.tab.theme.bean;

public class NamedBase {

	protected String name;
	/**
	 * 图层的顺序
	 */
	protected int layer;

	public NamedBase(String value) {
		name = value;
	}
}
