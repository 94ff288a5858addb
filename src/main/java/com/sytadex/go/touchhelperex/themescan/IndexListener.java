/*
 * Callback interface that reports a changed integer index.
 */
package com.sytadex.go.touchhelperex.themescan;

public interface IndexListener {
	void onIndexChanged(int index);
}
