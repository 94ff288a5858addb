package com.sytadex.go.touchhelperex.theme;

import java.util.TreeMap;

/**
 * Callback for a loaded theme map and for single theme items.
 */
public interface ThemeCallback {
	/**
	 * Raw map; key and value types depend on the caller.
	 */
	void onMapLoaded(TreeMap result);
	void onItemParsed(DrawableItem item);
}
