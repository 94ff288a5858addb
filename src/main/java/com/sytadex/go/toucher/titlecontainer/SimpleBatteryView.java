/*
 * Draws a battery gauge: a nine-patch frame plus a fill bar whose height is batteryLevel percent
 * of the frame's inner area. init and applyTheme both derive the inner area from the frame's
 * padding. onLayout turns the view size into scale factors over the frame's intrinsic size, and
 * onDraw scales the canvas so that everything is drawn in frame coordinates. Nothing is drawn
 * until setBatteryLevel replaces the initial -1.
 */
package com.sytadex.go.toucher.titlecontainer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sytadex.go.toucher.tab.theme.bean.ThemeConfig;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.themescan.ThemeScanner;
import com.sytadex.go.utils.LogUtil;

public class SimpleBatteryView extends ImageView {
	private NinePatchDrawable backgroundDrawable;
	private Drawable levelDrawable;
	private Drawable lowLevelDrawable;
	private Drawable noneLevelDrawable;
	/**
	 * -1 means no level is known yet; onDraw skips all drawing while it holds.
	 */
	private int batteryLevel = -1;

	private int backgroundWidth;
	private int backgroundHeight;
	private int levelHeight;
	/**
	 * Fill area in the frame's intrinsic coordinates. Left, right and bottom come from the
	 * padding, and drawLevel recomputes top on every draw.
	 */
	private Rect levelRect = new Rect();

	private int viewHeight;
	private int viewWidth;

	private float scaleX = 1;
	private float scaleY = 1;

	public SimpleBatteryView(Context context) {
		super(context);
		init();
	}

	public SimpleBatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SimpleBatteryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		backgroundDrawable = (NinePatchDrawable) getResources().getDrawable(
				R.drawable.title_battery_bg);

		try {
			levelDrawable = getResources().getDrawable(R.drawable.blue_level);
			lowLevelDrawable = getResources()
					.getDrawable(R.drawable.red_level);

		} catch (Exception e) {
			LogUtil.logException("SimpleBatteryView", e);
		}
		noneLevelDrawable = getResources().getDrawable(
				R.drawable.title_battery_none);

		backgroundWidth = backgroundDrawable.getIntrinsicWidth();
		backgroundHeight = backgroundDrawable.getIntrinsicHeight();
		// getPadding stores insets; the next lines turn the right and bottom insets into
		// coordinates. E.g. a 40x20 frame with padding 3,2,5,2 gives rect (3,2,35,18) and
		// levelHeight 16.
		backgroundDrawable.getPadding(levelRect);
		levelRect.right = backgroundWidth - levelRect.right;
		levelRect.bottom = backgroundHeight - levelRect.bottom;
		levelHeight = levelRect.bottom - levelRect.top;
	}

	public void setBatteryLevel(int level) {
		batteryLevel = level;
		invalidate();
	}

	public int getBatteryLevel() {
		return batteryLevel;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int width = right - left;
		int height = bottom - top;
		if (viewWidth != width || viewHeight != height) {
			viewHeight = height;
			viewWidth = width;
		}
		// Adding 0.1 makes the scaled frame span slightly more than the view; e.g. an 80 px wide
		// view over a 40 px frame gives 80.1/40 = 2.0025.
		scaleX = (viewWidth + 0.1F) / backgroundWidth;
		scaleY = (viewHeight + 0.1F) / backgroundHeight;

		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (batteryLevel != -1) {
			canvas.save();
			canvas.scale(scaleX, scaleY);
			if (backgroundDrawable != null) {
				backgroundDrawable.setBounds(0, 0, backgroundWidth,
						backgroundHeight);
				backgroundDrawable.draw(canvas);
			}
			drawLevel(canvas);
			canvas.restore();
		}

	}

	private void drawLevel(Canvas canvas) {
		// The integer product is divided after multiplying; e.g. levelHeight 16 and level 50 give
		// top = 18 - 8 = 10, so the bar fills the lower half.
		levelRect.top = levelRect.bottom - levelHeight * batteryLevel / 100;
		// Above 20 percent the normal drawable is used, otherwise the low one; a null drawable,
		// e.g. after a load failure in init, is simply not drawn.
		if (batteryLevel > 20) {
			if (levelDrawable != null) {
				levelDrawable.setBounds(levelRect);
				levelDrawable.draw(canvas);
			}
		} else {
			if (lowLevelDrawable != null) {
				lowLevelDrawable.setBounds(levelRect);
				lowLevelDrawable.draw(canvas);
			}
		}
	}

	/**
	 * 设置主题
	 * 
	 * @param theme
	 *            主题元素信息
	 * @param scanner
	 *            主题扫描类
	 * @param dir
	 *            主题资源目录
	 */
	public void applyTheme(ThemeConfig.ElementInfo theme, ThemeScanner scanner, String dir) {
		if (theme != null && scanner != null) {
			// 获取背景图
			backgroundDrawable = (NinePatchDrawable) scanner.loadDrawable(dir,
					theme.resName);
			// If the theme frame does not load, the old frame dimensions and fill area stay, and
			// onDraw draws the level without a frame.
			if (null != backgroundDrawable) {
				// 更新背景信息
				backgroundWidth = backgroundDrawable.getIntrinsicWidth();
				backgroundHeight = backgroundDrawable.getIntrinsicHeight();
				backgroundDrawable.getPadding(levelRect);
				levelRect.right = backgroundWidth - levelRect.right;
				levelRect.bottom = backgroundHeight - levelRect.bottom;
				levelHeight = levelRect.bottom - levelRect.top;
			}
			// Both level drawables are replaced even when loading returns null, and drawLevel then
			// skips them.
			levelDrawable = scanner.loadDrawable(dir, theme.imageName);
			lowLevelDrawable = scanner.loadDrawable(dir, theme.label);
			invalidate();
		}
	}
}
