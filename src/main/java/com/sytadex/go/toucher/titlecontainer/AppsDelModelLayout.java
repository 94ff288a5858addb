/*
 * Draws one line of text with an optional icon before it, the pair centred horizontally in the
 * view. The setters only store the text, colour, size and icon. onLayout turns them into icon
 * bounds and a text baseline, and onDraw paints from those stored positions. The setters neither
 * invalidate nor request layout, so a change is drawn only after the next layout pass.
 */
package com.sytadex.go.toucher.titlecontainer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.sytadex.go.utils.ScreenUtils;

public class AppsDelModelLayout extends View {
	/** 显示的文字 */
	private String text;
	/** 文字画笔 */
	private Paint paint;
	/** 文字大小 */
	private int textSize;
	/** 文字颜色 */
	private int textColor;
	/** 图标宽 */
	private int iconWidth;
	/** 图标高 */
	private int iconHeight;
	/** 图标文字连接的间距 */
	private int iconTextGap;
	/** 视图边界距添加图片的间距 */
	private int margin;
	/** 图标 */
	private Drawable icon;
	/** 图标的宽高 */
	private Rect iconBounds;
	/** 文字显示的位置 */
	private int textX, textY;
	/** 视图的宽高 */
	private int viewWidth, viewHeight;

	public AppsDelModelLayout(Context context) {
		super(context);
		init();
	}

	public AppsDelModelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		iconTextGap = ScreenUtils.dipToPx(20);
		margin = ScreenUtils.dipToPx(4);
		textColor = 0xffffffff;
		textSize = (int) ScreenUtils.dipToPxFloor(16);
		text = "";
		iconBounds = new Rect();
		paint = new Paint();
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextColor(int color) {
		textColor = color;
		paint.setColor(textColor);
	}

	public void setTextSize(int size) {
		textSize = size;
		paint.setTextSize(textSize);
	}

	public void setIcon(Drawable drawable) {
		icon = drawable;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		viewWidth = getWidth();
		viewHeight = getHeight();

		// 计算icon的宽高，icon的高和字体高度一致
		if (null != icon) {
			// The icon is scaled to the text height and keeps its aspect ratio; e.g. textSize 48
			// with a 64x32 icon gives 64*48/32 = 96 px wide. With no icon, iconWidth and
			// iconHeight keep their previous values, which are 0 until an icon has been laid out.
			iconHeight = textSize;
			iconWidth = icon.getIntrinsicWidth() * iconHeight
					/ icon.getIntrinsicHeight();
		}
		// (视图总宽度减去icon宽度减去文字的宽度再减去预留的间距)/2
		int startX = (int) (viewWidth - iconWidth - paint.measureText(text) - iconTextGap) / 2;
		// Subtraction binds tighter than the shift, so this is (viewHeight - iconHeight) / 2,
		// centring the icon vertically.
		int iconTop = viewHeight - iconHeight >> 1;
		if (null != icon) {
			iconBounds.set(startX, iconTop, iconWidth + startX,
					iconHeight + iconTop);
			icon.setBounds(iconBounds);
		}
		// 计算文字基线位置
		Paint.FontMetrics fm = paint.getFontMetrics();
		float fontHeight = fm.bottom - fm.top;
		// Centres the font box from top to bottom and puts the baseline fm.bottom above its lower
		// edge; e.g. height 100, top -40, bottom 10: fontHeight 50, y = 100 - 25 - 10 = 65, and
		// the box spans 25..75.
		float y = viewHeight - (viewHeight - fontHeight) / 2 - fm.bottom;
		textX = startX + iconWidth + iconTextGap;
		textY = (int) y;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int restoreCount = canvas.save();
		// 绘制icon
		if (null != icon) {
			icon.draw(canvas);
		}

		// 绘制文字
		canvas.drawText(text, textX, textY, paint);
		canvas.restoreToCount(restoreCount);
	}

}
