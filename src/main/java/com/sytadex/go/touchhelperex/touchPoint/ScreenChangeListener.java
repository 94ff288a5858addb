package com.sytadex.go.touchhelperex.touchPoint;

import android.view.View;

/**
 * Callback for screen switches and for asking which view was tapped.
 */
public interface ScreenChangeListener {
	/**
	 * 切屏开始
	 * @param view
	 */
	public void onScreenChangeStart(View view);
	
	/**
	 * 切屏结束
	 * @param view
	 */
	public void onScreenChangeEnd(View view);
	
	/**
	 * 打开哪个view时回调
	 * @return 
	 */
	public View getTapedView();
}
