package com.sytadex.go.toucher.diypoint;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * <br>功能简述:图片类
 */
public class RotatableBitmap {
	
	private Bitmap bitmap;
	private int rotation;
	
	public RotatableBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		rotation = 0;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getRotation() {
		return rotation;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	/**
	 * Always returns an identity matrix; the rotation field is not applied here.
	 */
	public Matrix createMatrix() {
		Matrix matrix = new Matrix();
		return matrix;
	}
	
	/**
	 * True for 90 and 270 (and their multiples); 0 and 180 give false. Negative rotations like -90
	 * also count as sideways.
	 */
	public boolean isSideways() {
		return (rotation / 90) % 2 != 0;
	}
	
	/**
	 * Width and height come from the bitmap's width and height when not sideways, and the other
	 * way round when sideways.
	 */
	public int getDisplayWidth() {
		return isSideways() ? bitmap.getHeight() : bitmap.getWidth();
	}
	
	public int getDisplayHeight() {
		return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
	}
	
}
