/*
 * Image cell for a tab strip that paints its icon plus a pressed overlay, a selection bar or a
 * shared background image, and an optional corner badge. The colors, draw order and background
 * image are static fields, so one theme setting written by TabView applies to every cell at once.
 * setSize must run before drawing, because it sizes both the bar and the badge. On touch release
 * the cell sends message 46 to handler 5, and TabView answers that message by redrawing.
 */
package com.sytadex.go.toucher.tabcontainer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucherpro.R;

/**
 * 导航条的一个组件
 * 
 */
public class CellTab extends ImageView {

	/**
	 * index is the cell's child position in TabView, order is the item's sort key used when
	 * inserting cells, and itemId is the feature id that picks theme resources.
	 */
	protected int index, order, itemId;
	/**
	 * bounds is a strip along the top edge. setSize fills it in.
	 */
	private Rect bounds;
	private Paint paint;
	private int width, height;

	protected static int normalColor = 0x55FFFFFF, selectedColor = 0xFFFFFFFF,
			pressedColor = 0x75000000;
	private boolean pressed, selected;
	protected static boolean drawBeforeContent, useImageBackground;
	protected static Drawable backgroundDrawable;

	private Drawable newTipDrawable;

	private boolean showNewTip = false;

	public CellTab(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		bounds = new Rect();
		paint = new Paint();
		paint.setColor(0x55FFFFFF);
	}

	public void setSize(int w, int h) {
		this.width = w;
		this.height = h;
		bounds.right = width;
		// The bar is 10% of the height, so a 120-pixel tab gets a 12-pixel bar.
		bounds.bottom = (int) (0.1f * height);
		if (newTipDrawable != null) {
			int size = (int) (0.3f * height);
			newTipDrawable.setBounds(0, 0, size, size);
		}
	}

	/**
	 * 设置是否选中
	 * */
	public void setTabSelected(boolean selected) {
		// The repaint is skipped when the state is unchanged.
		if (this.selected != selected) {
			this.selected = selected;
			paint.setColor(this.selected ? selectedColor : normalColor);
			invalidate();
		}
	}

	/**
	 * 更新画笔颜色
	 * */
	public void updateColor() {
		// This does not invalidate. It only brings the paint in line with static colors that
		// TabView may have replaced.
		paint.setColor(selected ? selectedColor : normalColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pressed) {
			canvas.drawColor(pressedColor);
		}
		// drawBeforeContent decides whether the bar or background lies under or over the icon that
		// super.onDraw paints.
		if (drawBeforeContent) {
			drawContent(canvas);
		}
		super.onDraw(canvas);
		if (!drawBeforeContent) {
			drawContent(canvas);
		}
		if (showNewTip && newTipDrawable != null) {
			canvas.save();
			// The badge's top-left corner sits at 70% of the width and 10% of the height. restore
			// undoes the translate so later drawing is not shifted.
			canvas.translate(width * 0.7f, height * 0.1f);
			newTipDrawable.draw(canvas);
			canvas.restore();
		}
	}

	private void drawContent(Canvas canvas) {
		if (useImageBackground) {
			// In image mode only the selected cell shows the shared background.
			if (selected && backgroundDrawable != null) {
				backgroundDrawable.draw(canvas);
			}
		} else {
			canvas.drawRect(bounds, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking with 0xFF drops the pointer-index bits, so the action code can be compared
		// directly.
		switch (event.getAction() & 0xFF) {
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			pressed = false;
			invalidate();
			// 通知处理器 5 (TabView) 重绘
			StatisticsAgent.sendMessage(5, this, 46, -1, new Object[0]);
			break;

		}
		// Passing on to super keeps normal click detection, so TabView's OnClickListener still
		// fires.
		return super.onTouchEvent(event);
	}

	/**
	 * 提示信息
	 * */
	public void setNewTip(boolean showNewTip) {
		this.showNewTip = showNewTip;
		if (showNewTip) {
			if (newTipDrawable == null) {
				newTipDrawable = getResources().getDrawable(R.drawable.new_tips);
			}
			// If this runs before setSize, height is 0 and the badge is empty until setSize gives
			// it bounds.
			int size = (int) (0.3f * height);
			newTipDrawable.setBounds(0, 0, size, size);
		} else {
			// Releasing the drawable means the next time the badge is shown it is reloaded from
			// resources.
			newTipDrawable = null;
		}
		invalidate();
	}
}
