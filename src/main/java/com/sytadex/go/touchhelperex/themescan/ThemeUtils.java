/*
 * Provides an empty static init hook; calling it has no effect.
 */
package com.sytadex.go.touchhelperex.themescan;

public class ThemeUtils {
	public static void init() {
	}
}
