/*
 * Pairs an app entry's info object with the Long id used to track whether it is selected.
 */
package com.sytadex.utils.components.dialog;

public class AppItem {
	public com.sytadex.go.touchhelperex.touchPoint.AppItem info;
	public Long itemId;
}
