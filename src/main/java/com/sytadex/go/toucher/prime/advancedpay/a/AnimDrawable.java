/*
 * Wraps a Drawable with a current translation, alpha, scale and rotation, and draws it centred on
 * the translation point. Subclasses set these values in update, which receives a global progress
 * value, and use getProgress to map that value onto their own startTime to endTime window. Each
 * draw applies the state in a fixed order: translate, scale about a mode-chosen point, rotate
 * about a mode-chosen point, then shift back by half the size so the image centre sits on the
 * origin.
 */
package com.sytadex.go.toucher.prime.advancedpay.a;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class AnimDrawable {

	private Drawable drawable;
	private float translateX = 0;
	private float translateY = 0;
	private int alpha = 255;

	private float scaleX = 1;
	private float scaleY = 1;
	private float rotation = 0;
	protected int pivotMode = 0;
	private int scaleMode = 0;

	/**
	 * Half the intrinsic size, recomputed by setDrawable, used both to centre the image and to
	 * place the scale and rotation pivots.
	 */
	private int halfWidth;
	private int halfHeight;

	protected float speed = 1;
	protected float startTime = 0;
	protected float endTime = 1;

	public AnimDrawable(Drawable drawable, float startTime, float endTime) {
		setDrawable(drawable);
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public void setTranslate(float x, float y) {
		translateX = x;
		translateY = y;
	}

	public float getTranslateX() {
		return translateX;
	}

	public float getTranslateY() {
		return translateY;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setScale(float x, float y, int mode) {
		scaleX = x;
		scaleY = y;
		scaleMode = mode;
	}

	public void setRotation(float r, int mode) {
		rotation = r;
		pivotMode = mode;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
		this.drawable.setBounds(0, 0, this.drawable.getIntrinsicWidth(),
				this.drawable.getIntrinsicHeight());

		halfHeight = this.drawable.getIntrinsicHeight() >> 1;
		halfWidth = this.drawable.getIntrinsicWidth() >> 1;
	}

	public void draw(Canvas canvas) {
		if (drawable != null) {
			drawable.setAlpha(alpha);

			canvas.save();
			canvas.translate(translateX, translateY);

			// Mode 1 scales about the image centre, because the origin here later becomes the
			// centre; 0 or an unknown code leaves the scale unapplied.
			if (scaleMode == 1) {
				canvas.scale(scaleX, scaleY);
			} else if (scaleMode == 2) {
				// 右
				canvas.translate(halfWidth, 0);
				canvas.scale(scaleX, scaleY);
				canvas.translate(-halfWidth, 0);
			} else if (scaleMode == 3) {
				// 左下
				canvas.translate(-halfWidth, halfHeight);
				canvas.scale(scaleX, scaleY);
				canvas.translate(halfWidth, -halfHeight);
			} else if (scaleMode == 4) {
				// 右下
				canvas.translate(halfWidth, halfHeight);
				canvas.scale(scaleX, scaleY);
				canvas.translate(-halfWidth, -halfHeight);
			}

			// Rotation pivots are measured from the image centre; pivotMode 0 stores the angle but
			// skips rotation.
			if (pivotMode == 2) {
				// 左下
				canvas.rotate(rotation, -halfWidth, halfHeight);
			} else if (pivotMode == 1) {
				// 上中
				canvas.rotate(rotation, 0, -halfHeight);
			} else if (pivotMode == 3) {
				// 居中
				canvas.rotate(rotation);
			} else if (pivotMode == 4) {
				// 右下
				canvas.rotate(rotation, halfWidth, halfHeight);
			}

			// 图片坐标系默认在左上角，平移使图片中心对齐当前位置
			canvas.translate(-halfWidth, -halfHeight);
			drawable.draw(canvas);
			canvas.restore();
		}
	}

	public void update(float processTime) {
	}

	/**
	 * 获取当前移动进度
	 * 
	 * @param processTime
	 *            当前进度处于[0:1]
	 * @return 返回的也是处于[0:1]的进度
	 */
	protected float getProgress(float processTime) {
		if (processTime < startTime) {
			return 0;
		}

		// Example: window 0.2 to 0.6, processTime 0.4 and speed 1 give 0.2 / 0.4 = 0.5; a speed
		// above 1 reaches 1 sooner, and the clamp holds it there.
		float doTime = (processTime - startTime) / (endTime - startTime)
				* speed;
		if (doTime > 1) {
			doTime = 1;
		} else if (doTime < 0) {
			doTime = 0;
		}
		return doTime;
	}
}
