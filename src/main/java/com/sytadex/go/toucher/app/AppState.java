/*
 * Mutable holder for a position, its previous value and visibility.
 */
package com.sytadex.go.toucher.app;

public class AppState {
	public int position = -1;
	public int lastPosition = -1;
	public boolean visible;
}
