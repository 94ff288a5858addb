/*
 * Image view that draws a refresh icon centered in its bounds and rotated by an angle that
 * advanceFrame updates after each draw. startSpin resets the angle and speed and starts
 * accelerating. While spinning is set, each frame adds the speed to the angle and requests another
 * draw.
 */
package com.sytadex.go.toucher.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sytadex.go.toucherpro.R;

public class Turntable extends ImageView {

	private Bitmap iconBitmap;
	private Paint paint;
	private float rotation;
	private float speed;
	private boolean spinning;
	private boolean accelerating;
	private int offsetX, offsetY;
	private int iconHalfSize;
	private long lastFrameTime;
	
	public Turntable(Context context) {
		super(context);
		
		initView();
	}

	public Turntable(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	public void initView() {
		setFocusable(true);

		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setAntiAlias(true);

		iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.refresh);
		// Half the width is used for both axes, so the icon is centered as a square.
		iconHalfSize = iconBitmap.getWidth() / 2;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// These offsets center the icon; they are computed again only on layout, including after
		// setIconBitmap.
		offsetX = (getWidth() - iconHalfSize * 2) / 2;
		offsetY = (getHeight() - iconHalfSize * 2) / 2;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (canvas != null) {
			canvas.save();
			canvas.translate(offsetX, offsetY);
			canvas.rotate(rotation, iconHalfSize, iconHalfSize);
			canvas.drawBitmap(iconBitmap, 0, 0, paint);
			canvas.restore();

			advanceFrame();
		}
	}

	public void advanceFrame() {
		if (spinning) {
			lastFrameTime = System.currentTimeMillis();
			if (accelerating) {
				// Speed grows by 0.8 per frame and stops growing once it reaches 20, about 25
				// frames after startSpin, so the icon then turns about 20 degrees per frame.
				if (speed < 20) {
					speed += 0.8F;
				}
			} else {
				// When slowing, speed drops by 0.8 per frame; at 0.8 or below it snaps to 0 and
				// spinning ends, so no more frames are requested.
				if (speed > 0.8F) {
					speed -= 0.8F;
				} else {
					speed = 0;
					spinning = false;
				}
			}
			rotation = rotation + speed;
			if (rotation > 360) {
				rotation -= 360;
			}
			invalidate();
			// The sleep pads each step to about 15 ms from its start: with 4 ms spent, it sleeps
			// 11 ms.
			long delta = System.currentTimeMillis() - lastFrameTime;
			if (delta < 15) {
				try {
					Thread.sleep(15 - delta);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void startSpin() {
		spinning = true;
		speed = 0;
		accelerating = true;
		rotation = 0;
		invalidate();
	}

	public void stopSpin() {
		accelerating = false;
		spinning = false;
	}

	public void setIconBitmap(Bitmap bitmap) {
		this.iconBitmap = bitmap;
		// A null bitmap is stored, but the previous half size is kept.
		if (iconBitmap != null) {
			iconHalfSize = iconBitmap.getWidth() / 2;
		}
	}

}
