package com.sytadex.go.toucher.drag;

import android.graphics.Point;
import android.view.View;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucher.app.AppIcon;

/**
 * Handles a position drag: each onDragUp turns the image centre into screen coordinates, keeps it
 * in lastPosition and sends it as message 52. On release, onDragFinish sends 202 and, depending on
 * the icon's state, either posts DragFrame's return animation or stops at once. onStop hides the
 * image, asks through message 203 whether the drop applies, and then sends message 11.
 */
public class PositionDragHandler extends DragHandler {
	private int mode;
	private Point lastPosition;
	
	public PositionDragHandler(int dragType, DragFrame dragFrame, View target) {
		super(dragType, dragFrame, target);
		mode = 0;
		lastPosition = new Point(-1, -1);
	}

	@Override
	public void onDragMove(DragAnimation dbm, float x, float y) {
		
	}

	@Override
	public void onDragUp(DragAnimation dbm, float x, float y, int handle) {

		int[] frameP = new int[2];
		if (dragFrame != null) {
			dragFrame.getLocationOnScreen(frameP);
		}
		// Converts the frame-relative centre to screen coordinates: a centre of (120, 300) in a
		// frame at screen (0, 48) gives (120, 348); without a frame the offset stays 0.
		lastPosition.set(((int) x + frameP[0]), (int) y + frameP[1]);
		switch (handle) {
			case 1:
				notifyDrop();
				break;

			default:
				break;
		}
	}

	private void notifyDrop() {
		StatisticsAgent.sendMessage(7, this, 52, -1, new Object[] { lastPosition });
	}

	@Override
	public void onDragFinish(DragAnimation dbm, float x, float y) {
		if (dragFrame != null) {
			if (lastPosition.x > 0) {
				int lx = lastPosition.x;
				int ly = lastPosition.y;
			}
			AppIcon tag = null;
			if (dragView != null) {
				tag = (AppIcon) dragView.getTag();
			}
			if (tag != null) {
				// Without a tag, the previous mode, initially 0, is kept.
				mode = tag.state;
			}
			notifyHide(dbm);
			// States 0, 2, 3 and 4 post message 3 at once to animate the image back; state 1 stops
			// immediately with no animation.
			switch (mode) {
				case 0:
				case 3:
				case 4:
					dragFrame.postDelayedDrag(0);
					break;
				case 1:
					onStop(dbm);
					break;
				case 2:
					dragFrame.postDelayedDrag(0);
					break;
				default:
					break;
			}
		}
		lastPosition.set(-1, -1);
	}

	@Override
	public void onStop(DragAnimation dbm) {
		dbm.setVisible(false);
		boolean drop = checkDrop(dbm);
		updateVisibility(drop);
		onStart();
	}

	private boolean checkDrop(DragAnimation dbm) {
		return StatisticsAgent.sendMessage(7, PositionDragHandler.this, 203, -1, new Object[0]);
	}

	private void notifyHide(DragAnimation dbm) {
		StatisticsAgent.sendMessage(7, this, 202, -1, new Object[0]);
	}
	
	/**
	 * 设置图标可见
	 */
	private void updateVisibility(boolean drop) {
		// Shows the original view again only when the drop check passed and the mode is 0, 2, 3 or
		// 4; any other mode returns with no change.
		if (drop) {
			switch (mode) {
				case 0:
				case 3:
				case 4:
					switch (dragFrame.getDragType()) {
						case 1:
							dragFrame.getTaretView().setVisibility(View.VISIBLE);
							break;
						default:
							break;
					}
					break;
				case 2:
					break;
				default:
					return;
			}
			dragFrame.getTaretView().setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onStart() {
		StatisticsAgent.sendMessage(1, this, 11, 3000, new Object[0]);
	}
}
