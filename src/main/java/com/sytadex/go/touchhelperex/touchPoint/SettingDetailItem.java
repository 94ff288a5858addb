/*
 * Custom view that draws one drawable centred in its bounds, with an optional white caption near
 * the bottom. Positions are computed in layoutContent, and only when onLayout sees the width or
 * height change. Until then they stay at -1000, which puts everything off the canvas. Subclasses
 * supply content through setIcon and setText.
 */
package com.sytadex.go.touchhelperex.touchPoint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.sytadex.go.utils.ScreenUtils;

public class SettingDetailItem extends View implements View.OnClickListener {

	private int iconHeight;
	private int iconWidth;
	private Drawable icon;

	private String text;

	private Paint textPaint;
	/**
	 * -1000 keeps text and icon off-canvas until the first layout computes real positions.
	 */
	private int textX = -1000;
	private int textY = -1000;

	private int iconLeft = -1000;
	private int iconTop = -1000;

	private int viewWidth;
	private int viewHeight;

	private static final float TEXT_SIZE = ScreenUtils.dipToPx(15);;

	public SettingDetailItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public SettingDetailItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		textPaint = new Paint();
		textPaint.setTextSize(TEXT_SIZE);
		textPaint.setColor(Color.WHITE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// Positions are recomputed only on a size change, so setIcon or setText called after
		// layout keep the old positions until the size changes again.
		if (viewHeight != height || viewWidth != width) {
			viewHeight = height;
			viewWidth = width;

			layoutContent();
			invalidate();
		}
		super.onLayout(changed, l, t, r, b);
	}

	private void layoutContent() {
		// Centres the icon. Example: a 100x80 view with a 48x48 icon gives left (100-48)>>1 = 26
		// and top (80-48)>>1 = 16.
		iconLeft = (viewWidth - iconWidth) >> 1;
		iconTop = (viewHeight - iconHeight) >> 1;
		if (text != null) {
			// With a caption the icon moves up 10 px (16 becomes 6 in the example) to leave room.
			// The text starts 40 px from the left, with its baseline 20 px above the bottom.
			iconTop -= 10;
			textX = 40;
			textY = viewHeight - 20;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Without an icon nothing is drawn, not even the caption.
		if (icon != null) {
			canvas.save();
			// Bounds are set at the origin in setIcon, so translating the canvas is what places
			// the icon; save and restore undo the shift before the text is drawn.
			canvas.translate(iconLeft, iconTop);
			icon.draw(canvas);
			canvas.restore();
			if (text != null) {
				canvas.drawText(text, textX, textY, textPaint);
			}
			super.onDraw(canvas);
		}
	}

	protected void setIcon(int iconResId) {
		icon = getResources().getDrawable(iconResId);
		iconHeight = icon.getIntrinsicHeight();
		iconWidth = icon.getIntrinsicWidth();
		// Bounds use the intrinsic size, so the icon is drawn unscaled.
		icon.setBounds(0, 0, iconWidth, iconHeight);
	}

	protected void setText(int resId) {
		text = getResources().getString(resId);
	}

	protected void setText(String txt) {
		text = txt;
	}

	@Override
	public void onClick(View v) {
		
	}

}
