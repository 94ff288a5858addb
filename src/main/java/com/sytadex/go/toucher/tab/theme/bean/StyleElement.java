/*
 * Style bean for one button, created with its four states already in place. Each state (default,
 * pressed, focused, disabled) is an IconStyle holding icon and background resource names plus a
 * background color. The bean also holds a shared label, resource names and size values.
 */
package com.sytadex.go.toucher.tab.theme.bean;

/**
 * style数据结构
 */
public class StyleElement extends ThemeElement {
	/**
	 * 默认状态
	 */
	public DefaultState defaultState;
	/**
	 * 点击
	 */
	public PressedState pressedState;
	/**
	 * 焦点
	 */
	public FocusedState focusedState;
	/**
	 * 不可用
	 */
	public DisabledState disabledState;
	/**
	 * 按钮的显示字段
	 */
	public String label;
	/**
	 * 显示icon 本资源文件名
	 */
	public String iconResName;
	/**
	 * 背景icon 本资源文件名
	 */
	public String bgResName;
	
	/**
	 * Whether the selected tab is drawn under its content (SelectDrawOnBack).
	 */
	public boolean enabled;
	/**
	 * 按钮背景的gravity
	 */
	public int gravity;
	/**
	 * 按钮图标的大小
	 */
	public int iconSize;
	/**
	 * 按钮的padding
	 */
	public int padding;
	/**
	 * 描边宽度
	 */
	public int borderWidth;
	
	/**
	 * Inner classes are non-static, so each instance belongs to an enclosing StyleElement; the
	 * four state subclasses add no fields and differ only by type.
	 */
	public class IconStyle{
		/**
		 * 显示icon 本资源文件名
		 */
		public String iconResName;
		/**
		 * 背景icon 本资源文件名
		 */
		public String bgResName;
		/**
		 * 背景颜色
		 */
		public int bgColor;
		@Override
		public String toString() {
			// Icon "a", no background name and color 0 give " mIconResName = a; mBgResName = null;
			// mBgColor = 0;\n".
			return " mIconResName = " + iconResName
					+ "; mBgResName = " + bgResName + "; mBgColor = " + bgColor + ";\n";
		}
		
		public IconStyle(){
			
		}
	}

	public class PressedState extends IconStyle{
		
		public PressedState() {
			
		}
	}
	
	public class DefaultState extends IconStyle{
		
		public DefaultState() {
		}
	}
	
	public class FocusedState extends IconStyle{
		
		public FocusedState() {
		}
	}
	
	public class DisabledState extends IconStyle{
		public DisabledState() {
			
		}
	}
	
	public StyleElement () {
		initStates();
	}
	
	private void initStates(){
		pressedState = new PressedState();
		defaultState = new DefaultState();
		focusedState = new FocusedState();
		disabledState = new DisabledState();
	}
}
