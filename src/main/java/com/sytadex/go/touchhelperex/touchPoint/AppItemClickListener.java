package com.sytadex.go.touchhelperex.touchPoint;

import android.view.View;

/**
 * Callback for a tap on an app entry, receiving the tapped view and its item.
 */
public interface AppItemClickListener {
	/**
	 * App item 点击回调
	 * 
	 * @param view
	 * @param appItem
	 */
	public void onAppItemClick(View view, AppItem appItem);
}
