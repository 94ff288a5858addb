/*
 * Contract for a tab strip that follows page changes and refreshes its badge.
 */
package com.sytadex.go.toucher.tabcontainer;

public interface TabContainer {
	public void onTabChanged(int previousIndex, int currentIndex);
	public void setPageListener(PageListener listener);
	public void updateNewTip();
}
