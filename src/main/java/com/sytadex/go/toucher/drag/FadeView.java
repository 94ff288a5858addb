package com.sytadex.go.toucher.drag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.sytadex.go.utils.GradientDrawer;

/**
 * View that fills its whole area with a gradient between startColor and endColor through
 * GradientDrawer on every draw. Nothing in the class assigns either colour, so both keep their
 * default of 0.
 */
public class FadeView extends View {
	private GradientDrawer gradientDrawer;
	private int startColor;
	private int endColor;

	public FadeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FadeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}


	public void init() {
		gradientDrawer = new GradientDrawer();
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The rect is rebuilt on each draw, so the gradient follows any size change.
		Rect re = new Rect(0, 0, getWidth(), getHeight());
		gradientDrawer.drawGradient(canvas, re, startColor, endColor);
	}
}
