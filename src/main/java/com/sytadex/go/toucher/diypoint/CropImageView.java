package com.sytadex.go.toucher.diypoint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows the image to crop, fitted and centred, with the crop frames (HighlightView) on top; a drag
 * moves or resizes the focused frame.
 */
public class CropImageView extends ImageView {

	ArrayList<HighlightView> mHighlightViews = new ArrayList<HighlightView>();

	private HighlightView mMotionView;
	private int mMotionEdge;
	private float mLastX;
	private float mLastY;

	public CropImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Shows the bitmap fitted into the view; with resetSupp the frames are dropped too.
	 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		if (resetSupp) {
			mHighlightViews.clear();
		}
		setImageBitmap(bitmap);
		fitImage();
	}

	public void add(HighlightView hv) {
		mHighlightViews.add(hv);
		invalidate();
	}

	/**
	 * Lets go of the image and the frames, so the bitmap can be recycled.
	 */
	public void clear() {
		mHighlightViews.clear();
		mMotionView = null;
		setImageDrawable(null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		RectF src = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		Matrix matrix = new Matrix();
		matrix.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (HighlightView hv : mHighlightViews) {
			hv.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				for (HighlightView hv : mHighlightViews) {
					int edge = hv.getHit(event.getX(), event.getY());
					if (edge != HighlightView.GROW_NONE) {
						mMotionView = hv;
						mMotionEdge = edge;
						mLastX = event.getX();
						mLastY = event.getY();
						break;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mMotionView != null) {
					mMotionView.handleMotion(mMotionEdge, event.getX() - mLastX, event.getY() - mLastY);
					mLastX = event.getX();
					mLastY = event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mMotionView = null;
				break;
		}
		return true;
	}
}
