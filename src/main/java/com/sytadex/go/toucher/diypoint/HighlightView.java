package com.sytadex.go.toucher.diypoint;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sytadex.go.utils.ScreenUtils;

/**
 * The crop frame over a CropImageView. The frame is kept in image coordinates; the outside is
 * dimmed, and while focused it can be moved and its edges dragged.
 */
public class HighlightView {

	public static final int GROW_NONE = 1;
	public static final int GROW_LEFT = 2;
	public static final int GROW_RIGHT = 4;
	public static final int GROW_TOP = 8;
	public static final int GROW_BOTTOM = 16;
	public static final int MOVE = 32;

	private final ImageView mContext;
	private Matrix mMatrix;
	private Rect mImageRect;
	private RectF mCropRect;
	private boolean mCropAllowed;
	private boolean mMaintainAspectRatio;
	private float mAspectRatio;
	private boolean mFocused;
	private Drawable mArrowHorizontal;
	private Drawable mArrowVertical;
	private Drawable mArrowExtra;
	private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDimPaint = new Paint();

	public HighlightView(ImageView context) {
		mContext = context;
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setStrokeWidth(ScreenUtils.dipToPx(2));
		mOutlinePaint.setColor(0xFFFFFFFF);
		mDimPaint.setColor(0x88000000);
	}

	/**
	 * @param m the image-to-view matrix, or null to follow the view's image matrix
	 * @param cropAllowed whether the frame may be moved and resized
	 */
	public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean cropAllowed, boolean maintainAspectRatio) {
		mMatrix = m;
		mImageRect = imageRect;
		mCropRect = cropRect;
		mCropAllowed = cropAllowed;
		mMaintainAspectRatio = maintainAspectRatio;
		mAspectRatio = cropRect.height() > 0 ? cropRect.width() / cropRect.height() : 1;
	}

	public void setFocus(boolean focused) {
		mFocused = focused;
		mContext.invalidate();
	}

	public void setArrowDrawables(Drawable horizontal, Drawable vertical, Drawable extra) {
		mArrowHorizontal = horizontal;
		mArrowVertical = vertical;
		mArrowExtra = extra;
		mContext.invalidate();
	}

	/**
	 * The frame in image pixels.
	 */
	public Rect getCropRect() {
		return new Rect((int) mCropRect.left, (int) mCropRect.top, (int) mCropRect.right, (int) mCropRect.bottom);
	}

	private Matrix matrix() {
		return mMatrix != null ? mMatrix : mContext.getImageMatrix();
	}

	private RectF screenRect() {
		RectF r = new RectF(mCropRect);
		matrix().mapRect(r);
		return r;
	}

	void draw(Canvas canvas) {
		RectF r = screenRect();
		if (mFocused) {
			int w = canvas.getWidth();
			int h = canvas.getHeight();
			canvas.drawRect(0, 0, w, r.top, mDimPaint);
			canvas.drawRect(0, r.bottom, w, h, mDimPaint);
			canvas.drawRect(0, r.top, r.left, r.bottom, mDimPaint);
			canvas.drawRect(r.right, r.top, w, r.bottom, mDimPaint);
		}
		canvas.drawRect(r, mOutlinePaint);
		if (mFocused) {
			drawArrow(canvas, mArrowHorizontal, r.left, r.centerY());
			drawArrow(canvas, mArrowHorizontal, r.right, r.centerY());
			drawArrow(canvas, mArrowVertical, r.centerX(), r.top);
			drawArrow(canvas, mArrowVertical, r.centerX(), r.bottom);
			drawArrow(canvas, mArrowExtra, r.right, r.bottom);
		}
	}

	private void drawArrow(Canvas canvas, Drawable arrow, float x, float y) {
		if (arrow != null) {
			int hw = arrow.getIntrinsicWidth() / 2;
			int hh = arrow.getIntrinsicHeight() / 2;
			arrow.setBounds((int) x - hw, (int) y - hh, (int) x + hw, (int) y + hh);
			arrow.draw(canvas);
		}
	}

	/**
	 * Which edges (or MOVE) a touch at view point (x, y) takes; GROW_NONE when it misses the frame
	 * or the frame is fixed.
	 */
	int getHit(float x, float y) {
		if (!mCropAllowed || !mFocused) {
			return GROW_NONE;
		}
		RectF r = screenRect();
		float slop = ScreenUtils.dipToPx(20);
		boolean inX = x >= r.left - slop && x < r.right + slop;
		boolean inY = y >= r.top - slop && y < r.bottom + slop;
		int edge = 0;
		if (inY && Math.abs(x - r.left) < slop) edge |= GROW_LEFT;
		if (inY && Math.abs(x - r.right) < slop) edge |= GROW_RIGHT;
		if (inX && Math.abs(y - r.top) < slop) edge |= GROW_TOP;
		if (inX && Math.abs(y - r.bottom) < slop) edge |= GROW_BOTTOM;
		if (edge == 0 && r.contains(x, y)) edge = MOVE;
		return edge == 0 ? GROW_NONE : edge;
	}

	/**
	 * Moves the frame or drags its edges by a view-space delta, kept inside the image.
	 */
	void handleMotion(int edge, float dx, float dy) {
		float scale = matrix().mapRadius(1f);
		dx /= scale;
		dy /= scale;
		RectF r = mCropRect;
		if (edge == MOVE) {
			r.offset(Math.max(mImageRect.left - r.left, Math.min(dx, mImageRect.right - r.right)),
					Math.max(mImageRect.top - r.top, Math.min(dy, mImageRect.bottom - r.bottom)));
		} else {
			float min = Math.min(ScreenUtils.dipToPx(25) / scale, Math.min(mImageRect.width(), mImageRect.height()));
			if ((edge & GROW_LEFT) != 0) r.left = Math.max(mImageRect.left, Math.min(r.left + dx, r.right - min));
			if ((edge & GROW_RIGHT) != 0) r.right = Math.min(mImageRect.right, Math.max(r.right + dx, r.left + min));
			if ((edge & GROW_TOP) != 0) r.top = Math.max(mImageRect.top, Math.min(r.top + dy, r.bottom - min));
			if ((edge & GROW_BOTTOM) != 0) r.bottom = Math.min(mImageRect.bottom, Math.max(r.bottom + dy, r.top + min));
			if (mMaintainAspectRatio) {
				keepAspect(edge);
			}
		}
		mContext.invalidate();
	}

	/**
	 * Shrinks the side that was not dragged (or the height, when both were) back to the frame's
	 * ratio, then trims both sides together if the frame left the image.
	 */
	private void keepAspect(int edge) {
		RectF r = mCropRect;
		boolean horizontal = (edge & (GROW_LEFT | GROW_RIGHT)) != 0;
		if (horizontal) {
			float h = r.width() / mAspectRatio;
			float cy = r.centerY();
			r.top = cy - h / 2;
			r.bottom = cy + h / 2;
		} else {
			float w = r.height() * mAspectRatio;
			float cx = r.centerX();
			r.left = cx - w / 2;
			r.right = cx + w / 2;
		}
		float fit = Math.min(1f, Math.min(mImageRect.width() / r.width(), mImageRect.height() / r.height()));
		if (fit < 1f) {
			float cx = r.centerX();
			float cy = r.centerY();
			r.set(cx - r.width() * fit / 2, cy - r.height() * fit / 2, cx + r.width() * fit / 2, cy + r.height() * fit / 2);
		}
		r.offset(Math.max(0, mImageRect.left - r.left) - Math.max(0, r.right - mImageRect.right),
				Math.max(0, mImageRect.top - r.top) - Math.max(0, r.bottom - mImageRect.bottom));
	}
}
