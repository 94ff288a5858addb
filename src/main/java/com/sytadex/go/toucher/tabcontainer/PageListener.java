/*
 * Callback for page switches and for keeping the new-item badge hidden.
 */
package com.sytadex.go.toucher.tabcontainer;

/**
 * 功能描述:页面切换的通知，以及是否不显示新提示
 * 
 * */
public interface PageListener {
	public void onPageSelected(int previousIndex, int currentIndex);
	public boolean shouldSuppressNewTip();
}
