package com.sytadex.go.toucher.drag;

/**
 * Callbacks DragFrame sends to its handler: for each touch move, for the image centre after each
 * move, and on release.
 */
public interface DragListener {
	/**
	 * <br>功能简述:拖动时执行的操作
	 */
	public void onDragMove(DragAnimation dbm, float x, float y);

	/**
	 * <br>功能简述:拖动到新位置时执行的操作
	 */
	public void onDragUp(DragAnimation dbm, float x, float y, int handle);

	/**
	 * <br>功能简述:拖动结束时执行的操作
	 */
	public void onDragFinish(DragAnimation dbm,  float x, float y);
}
