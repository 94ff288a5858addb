package com.sytadex.go.toucher.drag;

import android.view.View;

/**
 * Base for DragFrame's handlers, holding the frame, the dragged view and the type code that
 * createHandler compares before reusing a handler; onStart and onStop do nothing.
 */
public abstract class DragHandler implements DragListener {
	protected DragFrame dragFrame;
	protected int dragType;
	protected View dragView;

	protected DragHandler(int dragType, DragFrame dragFrame, View target) {
		this.dragType = dragType;
		this.dragFrame = dragFrame;
		this.dragView = target;
	}

	public void onStart() {
	}
	
	public void onStop(DragAnimation dbm) {

	}
}
