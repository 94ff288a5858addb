/*
 * A DragAnimation that paints its bitmap at left/top through an identity matrix and advances its
 * own animation from draw.
 */
package com.sytadex.go.toucher.drag;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

public class DragImage extends DragAnimation{

	private Bitmap bitmap = null;
	private Paint paint;
	private Paint dragPaint;
	private boolean useDragPaint = false;
	private Matrix drawMatrix;
	private float scaleX = 1;
	private float scaleY = 1;
	private boolean visible = true;
	private View view2;

	public DragImage(View v, Bitmap b) {
		this.view2 = v;
		bitmap = b;
		paint = new Paint();

		initMatrix();
	}
	
	public void resetAlpha() {
		if (paint != null) {
			paint.setAlpha(255);
		}
	}
	public void initMatrix() {
			drawMatrix = new Matrix();
		
	}
	
	public void release() {
		view2 = null;
		bitmap = null;
		dragPaint = null;
		paint = null;
		drawMatrix = null;
	}

	@Override
	public int getWidth() {
		// Scaled bitmap size, or 0 once release has dropped the bitmap.
		return (int) (bitmap == null ? 0 : (bitmap.getWidth() * scaleX));
	}
	
	@Override
	public int getHeight() {
		return (int) (bitmap == null ? 0 : (bitmap.getHeight() * scaleY));
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {

		int oldLeft = this.left;
		int oldTop = this.top;
		this.left = left;
		this.top = top;
		if (visible) {
			int newRight = right;
			int newBottom = bottom;
			int newLeft = left;
			int newTop = top;

			// Invalidates the union of the old and new rectangles so the area just left is
			// repainted too; an old left of 100 and a new span of 110..160 with width 50 give
			// 100..160.
			if (left > oldLeft) {
				newLeft = oldLeft;
			}
			if (top > oldTop) {
				newTop = oldTop;
			}
			if (newRight <= getWidth() + oldLeft) {
				newRight = getWidth() + oldLeft;
			}
			if (newBottom <= getHeight() + oldTop) {
				newBottom = getHeight() + oldTop;
			}
			view2.invalidate(newLeft, newTop, newRight, newBottom);
		}

	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}


	public void draw(Canvas canvas) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		if (visible) {
			int saveCount = canvas.save();
			// Clip and translate confine the bitmap to the image's own rectangle at left/top.
			canvas.clipRect(left, top, left + getWidth(), top + getHeight());
			canvas.translate(left, top);
			Paint p = useDragPaint ? dragPaint : paint;
			// The alpha field overrides any alpha set on the paint earlier, including by
			// resetAlpha.
			p.setAlpha(alpha);
			canvas.drawBitmap(bitmap, drawMatrix, p);
			canvas.restoreToCount(saveCount);
			if (state == 1) {
				int elapsed = 0;
				// The first animated draw only records startTime and passes 0; drawFrame resets
				// startTime and state when the run ends.
				if (startTime == 0) {
					startTime = SystemClock.uptimeMillis();
				} else {
					elapsed = (int) (SystemClock.uptimeMillis() - startTime);
				}
				// drawFrame calls setBounds, which invalidates the host view, so another draw
				// follows and the animation keeps going without a timer.
				drawFrame(canvas, elapsed);
			}
		}
	}


}
