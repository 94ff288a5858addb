/*
 * Callback with one method that hands a MotionEvent to its implementer.
 */
package com.sytadex.go.touchhelperex.sidebar;

import android.view.MotionEvent;

public interface SideViewCallback {
	public void onSideTouch(MotionEvent event);
}
