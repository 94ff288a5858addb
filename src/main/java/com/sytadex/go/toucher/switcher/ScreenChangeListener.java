package com.sytadex.go.toucher.switcher;

/**
 * Callback used to switch the visible panel. The back button sends type 0.
 */
public interface ScreenChangeListener {
	/**
	 * 切换界面
	 * @param type 界面类型
	 */
	public void onScreenChanged(int type);
}
