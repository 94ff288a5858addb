/*
 * Draws one line of text, optionally with an outline: strokePaint paints the outline first and
 * paint draws the fill over it at the same point. updateSize takes the font height from the bounds
 * of one fixed CJK character and the width from measureText. It writes width (text plus padding on
 * each side) and height (1.2 x font height) straight into the view's current layout params, so
 * setText needs layout params already attached.
 */
package com.sytadex.go.toucher.titlecontainer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sytadex.go.toucher.tab.theme.bean.SizeElement;

public class SimpleTextView extends View {
	protected Paint paint;
	protected Paint strokePaint;
	protected String text;
	protected boolean needStroke;
	private float fontHeight;
	private float textWidth;
	private int padding;

	public SimpleTextView(Context context) {
		super(context);
		initPaints();
	}

	public SimpleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public SimpleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	// 初始化画笔
	private void initPaints() {
		paint = new Paint();
		paint.setAntiAlias(true);
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		strokePaint.setFakeBoldText(true);
	}

	/**
	 * 设置文字
	 * 
	 * @param resId
	 */
	public void setText(int resId) {
		final String text = getResources().getString(resId);
		setText(text);
	}

	/**
	 * 设置文字
	 * 
	 * @param text
	 */
	public void setText(String text) {
		this.text = text;
		if (null != paint) {
			textWidth = paint.measureText(this.text);
			ViewGroup.LayoutParams params = getLayoutParams();
			// Width is the measured text plus padding on both sides; updateSize then writes it
			// again together with the height.
			if (params.width != textWidth) {
				params.width = (int) getTextWidth() + padding * 2;
			}
			updateSize();
		}
		invalidate();
	}

	/**
	 * 设置文字两边的间距
	 * 
	 * @param padding
	 */
	public void setPadding(int padding) {
		// This one-argument overload sets only the field used for drawing and sizing. It takes
		// effect at the next setText or updateSize.
		this.padding = padding;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float x = padding;
		// The baseline sits at fontHeight, so the tallest measured glyph touches the top, and the
		// extra 0.2 x fontHeight from getTextHeight lies below it; e.g. fontHeight 20 gives a 24
		// px view with 4 px under the baseline.
		float y = fontHeight;
		// 如果是右对齐要考虑到文字长度
		if (paint.getTextAlign() == Paint.Align.RIGHT) {
			// With right alignment x marks the text's right end, so the text spans 0..textWidth
			// and padding is not applied on the left.
			x = textWidth;
		}

		if (needStroke && null != text && null != strokePaint) {
			canvas.drawText(text, x, y, strokePaint);
		}

		if (null != text && null != paint) {
			canvas.drawText(text, x, y, paint);
		}
	}

	/**
	 * 获取文字控件高度
	 * 
	 * @return
	 */
	public float getTextHeight() {
		// 设置字体高度为 fontHeight的1.2倍
		return fontHeight * 1.2f;
	}

	/**
	 * 获取文字控件宽度
	 * 
	 * @return
	 */
	public float getTextWidth() {
		return textWidth;
	}

	/**
	 * 设置文字大小
	 * 
	 * @param size
	 */
	public void setTextSize(float size) {
		if (null != paint) {
			paint.setTextSize(size);
			// Both paints get the same size so the outline lines up with the fill.
			strokePaint.setTextSize(size);
			updateSize();
		}
	}

	/**
	 * 更新大小
	 */
	protected void updateSize() {
		if (null != text) {
			Rect bounds = new Rect();
			// 根据最大的字来获取文字控件的大小，目前给一个汉字的大小，普通字符可能会出现长度的问题
			paint.getTextBounds("周", 0, "周".length(), bounds);
			// 更新高度
			fontHeight = bounds.height();
			// 更新宽度
			textWidth = paint.measureText(text);
			ViewGroup.LayoutParams params = getLayoutParams();
			params.width = (int) getTextWidth() + padding * 2;
			params.height = (int) getTextHeight();
		}
	}

	/**
	 * 设置字体颜色
	 * 
	 * @param color
	 */
	public void setTextColor(int color) {
		if (null != paint) {
			paint.setColor(color);
			invalidate();
		}
	}

	/**
	 * 设置文字对齐
	 * 
	 * @param align
	 */
	public void setTextAlign(Paint.Align align) {
		if (null != paint) {
			paint.setTextAlign(align);
			invalidate();
		}
	}

	/**
	 * 设置字体
	 * 
	 * @param tf
	 */
	public void setTextFont(Typeface tf) {
		if (null != paint) {
			paint.setTypeface(tf);
			strokePaint.setTypeface(tf);
			updateSize();
			invalidate();
		}
	}

	/**
	 * 设置字体是否需要描边
	 * 
	 * @param need
	 *            描边的线是否显示
	 */
	public void setNeedStroke(boolean need) {
		needStroke = need;
		invalidate();
	}

	/**
	 * 设置描边属性
	 * 
	 * @param strokeElement
	 *            描边属性
	 */
	public void setStroke(SizeElement strokeElement) {
		if (null != strokeElement && null != strokePaint) {
			needStroke = strokeElement.visible;
			// 设置描边宽度
			strokePaint.setStrokeWidth(strokeElement.ratio);
			// 设置描边颜色
			strokePaint.setColor(strokeElement.size);
			// 设置文字两边的间距为描边宽度，防止文字被描边后文字两边的描边线出现长度不一致的问题。
			setPadding((int) strokeElement.ratio);
			// 更新控件大小
			updateSize();
			invalidate();
		} else {
			// A null element only turns the outline off; the stroke paint keeps its last width and
			// colour.
			needStroke = false;
		}
	}

	public void setTypeface(Typeface tf) {
		// Sets both paints, like setTextFont, which also recomputes size.
		paint.setTypeface(tf);
		strokePaint.setTypeface(tf);
	}

}
