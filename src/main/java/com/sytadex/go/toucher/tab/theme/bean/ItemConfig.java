/*
 * Configuration bean for one button item, placed on layer 2, with sort order, scale, label and
 * three child objects created in the constructor.
 */
package com.sytadex.go.toucher.tab.theme.bean;

/**
 *    每个按钮项的配置对象.
 *
 */
public class ItemConfig extends NamedBase {
	/**
	 * 按钮的排列顺序
	 */
	public int sortOrder;
	/**
	 * 该按钮在当前排号下的缩放比例
	 */
	public float scale;
	/**
	 * 按钮的显示字段
	 */
	public String label;
	/**
	 * 每个按钮项的简单属性集合.
	 */
	private ElementAttributes attributes;
	/**
	 * 每个按钮项在各种不同状态下的显示属性集合.
	 */
	private StyleElement style;
	/**
	 * 默认的theme config信息
	 */
	private ThemeConfig themeConfig;
	
	public ItemConfig(String name){
		super(name);
		layer = 2;
		initChildren();
	}
	
	/**
	 * Builds fresh child objects eagerly, so the getters return non-null instances right after
	 * construction; StyleElement's constructor in turn builds its four state objects.
	 */
	private void initChildren() {
		attributes = new ElementAttributes();
		style = new StyleElement();
		themeConfig = new ThemeConfig();
	}
	
	/**
	 * 获取简单属性.
	 */
	public ElementAttributes getAttributes(){
		return attributes;
	}
	/**
	 * 获取样式属性.
	 */
	public StyleElement getStyle(){
		return style;
	}
	/**
	 * 获取默认的theme config信息.
	 */
	public ThemeConfig getThemeConfig(){
		return themeConfig;
	}
	
}
