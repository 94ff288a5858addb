/*
 * Mutable holder pairing an icon bitmap with position, state and tag.
 */
package com.sytadex.go.toucher.app;

import android.graphics.Bitmap;

public class AppIcon {
	public Bitmap icon;
	public int left = -1;
	public int top = -1;
	public int state = 0;
	public int[] position = new int[2];
	public Object tag;
}
