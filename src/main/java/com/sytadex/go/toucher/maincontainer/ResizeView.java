/*
 * A frame view for resizing a rectangle symmetrically about its centre: draw paints a border on
 * the current rectangle with a handle on the midpoint of each side, and touch drags on a handle
 * grow or shrink it. setRects supplies the outer bounds, starting rectangle and size limits;
 * resizeByHit ties horizontal and vertical change together by a fixed ratio, and resizeCrop clamps
 * the result between the min and max rectangles. Handles within 5 px of the outer bounds switch to
 * their width variants. When a resize gesture ends, the new width is sent through StatisticsAgent
 * as message 5, and a tap outside every handle and the rectangle broadcasts message 4.
 */
package com.sytadex.go.toucher.maincontainer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.themescan.ThemeUtils;

public class ResizeView extends ViewGroup {

	/**
	 * Captured on ACTION_DOWN and reused for every move of the same gesture.
	 */
	private int hitType;

	private float lastX;

	private float lastY;

	private Drawable borderDrawable;

	/**
	 * -1 until a resize runs setHitType; on release, only a non -1 value triggers onCropChanged.
	 */
	public int selectedHandle = -1;

	private Drawable topHandle;

	private Drawable bottomHandle;

	private Drawable leftHandle;

	private Drawable rightHandle;

	private Drawable commonHandle;

	private Drawable widthLeftHandle;

	private Drawable widthRightHandle;

	private Drawable widthTopHandle;

	private Drawable widthBottomHandle;

	/**
	 * Applied in resizeCrop only when keepAspect is true.
	 */
	private float aspectRatio;

	private ModifyMode mode = ModifyMode.None;

	/**
	 * Edges within 5 px of these bounds get the width handle drawables.
	 */
	private Rect outerBounds = new Rect();

	private Rect initialCrop = new Rect();

	/**
	 * setRects stores the caller's min and max Rect objects, not copies, so later changes to them
	 * change the clamping.
	 */
	private Rect minRect = new Rect();

	private Rect maxRect = new Rect();

	private Rect cropRect = new Rect();

	private Rect lastCrop = new Rect();

	private boolean keepAspect = false;

	public ResizeView(Context context) {
		super(context);
		loadDrawables();
	}

	public ResizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadDrawables();
	}

	/**
	 * The four side handles start as the common drawable. An OutOfMemoryError stops loading and
	 * calls ThemeUtils.init(); handles still null then make getHitType return 1.
	 */
	public void loadDrawables() {
		aspectRatio = 0.9118693f;
		Resources r = getResources();
		try {

			borderDrawable = r.getDrawable(R.drawable.resize_border);
			commonHandle = r.getDrawable(R.drawable.resize_common);
			widthLeftHandle = r.getDrawable(R.drawable.resize_width_left);
			widthRightHandle = r.getDrawable(R.drawable.resize_width_right);
			widthTopHandle = r.getDrawable(R.drawable.resize_width_top);
			widthBottomHandle = r.getDrawable(R.drawable.resize_width_bottom);
			rightHandle = commonHandle;
			leftHandle = commonHandle;
			topHandle = commonHandle;
			bottomHandle = commonHandle;

		} catch (OutOfMemoryError e) {
			ThemeUtils.init();
		}
	}

	/**
	 * Example: outer left 0 and crop left 4 gives the width variant on the left; crop left 6 gives
	 * the common handle.
	 */
	public void updateHandleDrawables() {
		Rect crop = cropRect;
		if (crop.left <= outerBounds.left + 5) {
			leftHandle = widthLeftHandle;
		} else {
			leftHandle = commonHandle;
		}
		if (crop.right >= outerBounds.right - 5) {
			rightHandle = widthRightHandle;
		} else {
			rightHandle = commonHandle;
		}
		if (crop.top <= outerBounds.top + 5) {
			topHandle = widthTopHandle;
		} else {
			topHandle = commonHandle;
		}
		if (crop.bottom >= outerBounds.bottom - 5) {
			bottomHandle = widthBottomHandle;
		} else {
			bottomHandle = commonHandle;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		int left = cropRect.left;
		int right = cropRect.right;
		int top = cropRect.top;
		int bottom = cropRect.bottom;

		// Half sizes centre each handle on its edge: a 40 px wide left handle with crop left 100
		// spans x 80 to 120.
		int leftWidth = leftHandle.getIntrinsicWidth() / 2;
		int rightWidth = rightHandle.getIntrinsicWidth() / 2;

		int leftHeight = leftHandle.getIntrinsicHeight() / 2;
		int rightHeight = rightHandle.getIntrinsicHeight() / 2;

		int topHeight = topHandle.getIntrinsicHeight() / 2;
		int topWidth = topHandle.getIntrinsicWidth() / 2;
		int bottomHeight = bottomHandle.getIntrinsicHeight() / 2;
		int bottomWidth = bottomHandle.getIntrinsicWidth() / 2;

		int cx = (cropRect.right + cropRect.left) / 2;
		int cy = (cropRect.bottom + cropRect.top) / 2;

		borderDrawable.setBounds(cropRect);
		borderDrawable.draw(canvas);

		leftHandle.setBounds(left - leftWidth, cy - leftHeight, left + leftWidth, cy + leftHeight);
		leftHandle.draw(canvas);
		rightHandle.setBounds(right - rightWidth, cy - rightHeight, right + rightWidth, cy
				+ rightHeight);
		rightHandle.draw(canvas);

		topHandle.setBounds(cx - topWidth, top - topHeight, cx + topWidth, top + topHeight);
		topHandle.draw(canvas);
		bottomHandle.setBounds(cx - bottomWidth, bottom - bottomHeight, cx + bottomWidth, bottom
				+ bottomHeight);
		bottomHandle.draw(canvas);
	}

	/**
	 * Outer and crop values are copied, and the handles are refreshed before the redraw so they
	 * match the new rectangle.
	 */
	public void setRects(Rect outerRect, Rect cropRect, Rect maxRect, Rect minRect) {
		this.outerBounds.set(outerRect);
		this.initialCrop.set(cropRect);
		this.cropRect.set(cropRect);
		this.lastCrop.set(cropRect);
		this.maxRect = maxRect;
		this.minRect = minRect;

		updateHandleDrawables();

		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			int hitType = getHitType(event.getX(), event.getY());
			this.hitType = hitType;

			// Positions are only recorded for hits on a handle or inside the rectangle.
			if (hitType != 1) {

				lastX = event.getX();
				lastY = event.getY();

				setMode((hitType == 32) ? ModifyMode.Move : ModifyMode.Grow);
			} else {

				StatisticsAgent.broadcastMessage(this, 4, 0);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - lastX;
			float dy = event.getY() - lastY;
			// Only the larger component of each move counts, so a drag acts along one axis at a
			// time.
			if (Math.abs(dx) < Math.abs(dy)) {
				dx = 0;
			} else {
				dy = 0;
			}
			resizeByHit(this.hitType, dx, dy);
			updateHandleDrawables();
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setMode(ModifyMode.Grow);
			// Only a gesture that actually resized reports the new width.
			if (selectedHandle != -1) {
				onCropChanged(cropRect);
			}
			break;
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	// hit values: 1 nothing, 2 left, 4 right, 8 top, 16 bottom, 32 inside
	public int getHitType(float x, float y) {
		Rect cropRect = getCropRect();
		if (cropRect != null && leftHandle != null && rightHandle != null && topHandle != null
				&& bottomHandle != null) {
			int hitType;
			if (Math.abs(cropRect.left - x) < leftHandle.getIntrinsicWidth() / 2) {
				hitType = 2;
			} else {
				hitType = 1;
			}
			if (Math.abs(cropRect.right - (float) x) < rightHandle.getIntrinsicWidth() / 2) {
				hitType = 4;
			}

			if (Math.abs(cropRect.top - y) < topHandle.getIntrinsicHeight() / 2) {
				hitType = 8;
			}

			if (Math.abs(cropRect.bottom - (float) y) < bottomHandle.getIntrinsicHeight() / 2) {
				hitType = 16;
			}

			if (hitType == 1 && cropRect.contains((int) x, (int) y)) {
				hitType = 32;
			}
			return hitType;
		} else {
			return 1;
		}
	}

	/**
	 * Both axes change together: dx 30, dy 0 gives dY 0, so dy becomes 30 * 658 / 600 = 32.9; dx
	 * 0, dy 20 gives dY 18.24, which becomes dx while dy stays 20. Left and top handles negate the
	 * deltas so dragging outward grows the rectangle.
	 */
	private void resizeByHit(int hitType, float dx, float dy) {

		Rect rect = getCropRect();
		float dY = dy * 600f / 658f;
		if (Math.abs(dx) >= Math.abs(dY)) {
			dy = dx * 658f / 600f;
		} else {
			dx = dY;
		}

		if (rect.width() != 0 && rect.height() != 0) {
			if (hitType != 1 && hitType != 32) {

				if ((hitType & 2) == 2
						|| (hitType & 8) == 8) {
					resizeCrop(-dx, -dy);
				}
				if ((hitType & 4) == 4
						|| (hitType & 16) == 16) {
					resizeCrop(dx, dy);
				}
				setHitType(hitType);
			}
		}
	}

	/**
	 * Two-edge hits map to indexes 0 to 3; a single left or top edge maps to 0, and a single right
	 * or bottom edge maps to 3.
	 */
	public void setHitType(int hitType) {
		selectedHandle = -1;
		if ((hitType & 2) == 2 && (hitType & 8) == 8) {
			selectedHandle = 0;
		} else if ((hitType & 2) == 2
				&& (hitType & 16) == 16) {
			selectedHandle = 1;
		} else if ((hitType & 4) == 4
				&& (hitType & 8) == 8) {
			selectedHandle = 2;
		} else if ((hitType & 4) == 4
				&& (hitType & 16) == 16) {
			selectedHandle = 3;
		}

		if (selectedHandle == -1) {
			if ((hitType & 2) == 2 || (hitType & 8) == 8) {
				selectedHandle = 0;
			} else if ((hitType & 4) == 4
					|| (hitType & 16) == 16) {
				selectedHandle = 3;
			}
		}
	}

	/**
	 * Moves each side outward by dx and dy, so the width grows by 2 * dx. Example: width 200, max
	 * 300, dx 80 gives 360, so dx becomes 50; the deltas are then truncated by the int casts, so
	 * 32.9 moves by 32.
	 */
	private void resizeCrop(float dx, float dy) {
		Rect newCropRect = new Rect(cropRect);
		if (dx > 0 && ((newCropRect.width() + 2f * dx) > maxRect.width())) {
			dx = (maxRect.width() - newCropRect.width()) / 2f;
			dy = keepAspect ? (dx / aspectRatio) : dy;
		} else if (newCropRect.width() + 2f * dx < minRect.width()) {
			dx = (minRect.width() - newCropRect.width()) / 2f;
			dy = keepAspect ? (dx / aspectRatio) : dy;
		}

		if (dy > 0 && (newCropRect.height() + 2f * dy) > maxRect.height()) {
			dy = (maxRect.height() - newCropRect.height()) / 2f;
			dx = keepAspect ? (dy * aspectRatio) : dx;
		} else if (newCropRect.height() + 2f * dy < minRect.height()) {
			dy = (minRect.height() - newCropRect.height()) / 2f;
			dx = keepAspect ? (dy * aspectRatio) : dx;
		}

		newCropRect.set(newCropRect.left - (int) dx, newCropRect.top - (int) dy, newCropRect.right
				+ (int) dx, newCropRect.bottom + (int) dy);
		cropRect.set(newCropRect);
		invalidate();
	}

	/**
	 * Returns a fresh Rect, so callers cannot alter cropRect through it.
	 */
	private Rect getCropRect() {
		RectF tmpRect = new RectF(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
		Rect newCropRect = new Rect(Math.round(tmpRect.left), Math.round(tmpRect.top),
				Math.round(tmpRect.right), Math.round(tmpRect.bottom));
		return newCropRect;

	}

	public void setMode(ModifyMode modifyMode) {
		if (modifyMode != mode) {
			mode = modifyMode;
			invalidate();
		}
	}

	enum ModifyMode {
		None, Move, Grow
	}

	/**
	 * Sends the width of the cropRect field, not of the rect argument, then refreshes the handles
	 * for the final size.
	 */
	public void onCropChanged(Rect rect) {
		StatisticsAgent.sendMessage(1, this,
				5, cropRect.width());
		updateHandleDrawables();
	}
}
