/*
 * Callback receiving a selected AppItem and changes of a visibility flag.
 */
package com.sytadex.go.toucher.app;

import com.sytadex.go.touchhelperex.touchPoint.AppItem;

public interface ItemListener {
	void onItemSelected(AppItem item);
	void onVisibilityChanged(boolean visible);
}
