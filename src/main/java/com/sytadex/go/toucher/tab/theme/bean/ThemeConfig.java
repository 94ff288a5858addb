/*
 * Theme configuration bean holding a name, version, width, height and four sub-elements, all of
 * which the constructor creates so they start non-null.
 */
package com.sytadex.go.toucher.tab.theme.bean;

/**
 * theme config 数据结构
 */
public class ThemeConfig extends ThemeElement{

	/**
	 * theme的名称
	 */
	public String themeName;
	/**
	 * 该tab的基本设置信息.
	 */
	public class ElementInfo{
		/**
		 * 电量文字颜色
		 */
		public int color;
		/**
		 * 资源文件的名称
		 */
		public String resName;
		/**
		 * 图片的名称
		 */
		public String imageName;
		/**
		 * 按钮的显示字段
		 */
		public String label;
	}
	/**
	 * element info 的相关属性.
	 */
	public ElementInfo elementInfo;
	

	/**
	 * Inner and non-static, so instances need an enclosing ThemeConfig; ButtonElement and
	 * PanelElement add nothing to it and differ only by type.
	 */
	public class ResourceRef{
		/**
		 * 图片的名称
		 */
		public String imageName;
		/**
		 * 属性索引
		 */
		public int index;
	}
	/**
	 * button资源
	 */
	public class ButtonElement extends ResourceRef{
		
	}
	/**
	 * button属性
	 */
	public ButtonElement buttonElement;
	/**
	 * panel资源
	 */
	public class PanelElement extends ResourceRef{
		
	}
	/**
	 * 图层属性
	 */
	public PanelElement panelElement;
	
	/**
	 * size属性
	 */
	public SizeElement sizeElement;
	/**
	 * 版本
	 */
	public int version;

	public ThemeConfig(){
		initElements();
	}
	/**
	 * Unlike the other sub-elements, SizeElement is a top-level class and needs no enclosing
	 * instance.
	 */
	private void initElements(){
		elementInfo = new ElementInfo();
		buttonElement = new ButtonElement();
		panelElement = new PanelElement();
		sizeElement = new SizeElement();
	}
	
	/**
	 * 宽度
	 */
	public int width;
	/**
	 * 高度
	 */
	public int height;
}
