/*
 * Callback interface with one no-argument refresh notification.
 */
package com.sytadex.go.touchhelperex.themescan;

public interface RefreshCallback {
	public void onRefresh();
}
