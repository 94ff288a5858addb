/*
 * Computes pixel sizes for a grid of theme items from screen dimensions and dimension resources.
 * getInstance keeps one calculator for the current Activity, and its constructor records the
 * visible frame top, the title bar height and the divider height. Call calcLandscapeLayout or
 * calcPortraitLayout before using the size getters or hasNoSpaceFor. Each of them rewrites the
 * screen size, the item height and the static paddings, so the last one called decides the values.
 * Column counts, paddings and the landscape flag are static, so every instance shares them.
 */
package com.sytadex.go.touchhelperex.themescan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.WindowManager;

import com.sytadex.go.toucherpro.R;

/**
 * 专门用于theme的布局计算
 * 
 */
public class ThemeLayoutCalculator {

	/**
	 * Singleton tied to the most recent Activity passed in; the first Context must be an Activity,
	 * and later calls with a non-Activity context reuse the current instance.
	 */
	private static ThemeLayoutCalculator instance = null;

	/**
	 * 布局用
	 */
	private static int paddingEdge;
	public static boolean isLandscape = true;
	/**
	 * 布局用
	 */
	private static int paddingGap;

	public static int landscapeColumns = 0;

	public static int portraitColumns = 0;

	private int windowTop;
	private int topBarHeight;
	private int dividerHeight;
	/**
	 * 布局用
	 */
	private int itemWidth = 0;
	private int itemHeight = 0;
	private int itemImageHeight = 0;
	private Activity activity;

	private ThemeLayoutCalculator(Context context) {
		this.activity = (Activity) context;
		this.activity = (Activity) context;
		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// Top edge of the window's visible display frame, subtracted later in hasNoSpaceFor.
		windowTop = rect.top;
		// 获取标题高度
		topBarHeight = this.activity.getResources().getDimensionPixelSize(
				R.dimen.theme_top_height);
		dividerHeight = this.activity.getResources()
				.getDimensionPixelSize(R.dimen.theme_list_item_divider_height);
	}

	public static synchronized ThemeLayoutCalculator getInstance(
			Context context) {
		// A different Activity replaces the instance, while a non-Activity context reuses the
		// current one.
		if (null == instance
				|| (context instanceof Activity && context != instance.activity)) {
			instance = new ThemeLayoutCalculator(context);
		}
		return instance;
	}

	public int getItemHeight() {
		// Loads the height from resources only when no positive height is stored, so a height
		// computed by calcPortraitLayout takes precedence.
		if (itemHeight > 0) {
			return itemHeight;
		}
		itemHeight = activity.getResources().getDimensionPixelSize(
				R.dimen.theme_list_item_height);
		return itemHeight;
	}

	private int screenWidth;
	private int screenHeight;

	public void calcLandscapeLayout() {
		WindowManager windowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		// Swaps so that screenWidth is always the shorter side and screenHeight the longer one,
		// whatever the rotation.
		if (screenWidth > screenHeight) {
			int temp = screenWidth;
			screenWidth = screenHeight;
			screenHeight = temp;
		}
		int picwidth = activity.getResources().getDimensionPixelSize(
				R.dimen.mytheme_pic_width);
		paddingEdge = activity.getResources().getDimensionPixelSize(
				R.dimen.theme_list_item_padding_edge);
		paddingGap = activity.getResources().getDimensionPixelSize(
				R.dimen.theme_list_item_padding_eachother);
		// n pictures with n-1 gaps fit when n*P + (n-1)*G + 2E <= width, which gives n = (W - 2E +
		// G) / (P + G), rounded. For example, W=720, E=20, G=10, P=200 gives 690/210 ≈ 3.29, so 3.
		setLandscapeColumns(Math.round((screenWidth - paddingEdge * 2 + paddingGap)
						/ ((paddingGap + picwidth) * 1.0f)));
		setPortraitColumns(Math.round((screenHeight - paddingEdge * 2 + paddingGap)
						/ ((picwidth + paddingGap) * 1.0f)));
		itemHeight = activity.getResources().getDimensionPixelSize(
				R.dimen.theme_list_item_height);
	}

	public static int getColumns() {
		// Landscape always reports three columns; otherwise it returns the value
		// calcLandscapeLayout computed for the longer side.
		return isLandscape ? 3 : portraitColumns;
	}

	private static void setLandscapeColumns(int landscapeColumns) {
		ThemeLayoutCalculator.landscapeColumns = landscapeColumns;
	}

	private static void setPortraitColumns(int portraitColumns) {
		ThemeLayoutCalculator.portraitColumns = portraitColumns;
	}

	public static void setLandscape(boolean isLandscape) {
		ThemeLayoutCalculator.isLandscape = isLandscape;
	}

	private int bannerHeight;
	private int contentOffset;
	private int minGap;

	public boolean hasNoSpaceFor(int countRow, boolean isSort) {
		if (isLandscape) {
			// The banner height is loaded once for sorted views and cleared for unsorted ones; the
			// portrait branch reuses whatever value is left.
			if (isSort && bannerHeight == 0) {
				bannerHeight = activity.getResources()
						.getDimensionPixelSize(R.dimen.theme_list_banner_height);
			} else if (!isSort) {
				bannerHeight = 0;
			}
			// Space left after the fixed offsets and countRow rows. For example, 1280 - 0 - 100 -
			// 50 - (300*3 + 2*3 + 0) = 224, which is then compared with minGap.
			int realHeight = screenHeight - contentOffset - topBarHeight - windowTop 
					- (itemHeight * countRow + (dividerHeight * countRow) + bannerHeight);
			return realHeight < minGap;
		} else {
			int realWidth = screenWidth - contentOffset - topBarHeight - windowTop 
					- (itemHeight * countRow + (dividerHeight * countRow) + bannerHeight);
			return realWidth < minGap;
		}

	}

	public void calcPortraitLayout() {
		WindowManager windowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		paddingEdge = activity.getResources().getDimensionPixelSize(
				R.dimen.theme_list_item_padding_edge_portrait);
		paddingGap = activity.getResources().getDimensionPixelSize(
				R.dimen.theme_list_item_padding_eachother_portrait);
		// 内容高度
		int h = activity.getResources().getDimensionPixelSize(
				R.dimen.theme_list_item_height_add_space);
		// 3列的宽度,除去两边padding,和图片之间的空白
		itemWidth = (screenWidth - paddingEdge * 2 - paddingGap * 2) / 3;
		// 算出误差
		int error = screenWidth - (3 * itemWidth + paddingEdge * 2 + paddingGap * 2);
		// A remainder of 2 adds one pixel to each edge; a remainder of 1 is left alone. For
		// example, W=722, E=20, G=10 gives itemWidth 220, error 2 and paddingEdge 21.
		if (error > 1) {
			paddingEdge += (screenWidth - (3 * itemWidth + paddingEdge * 2 + paddingGap * 2)) / 2;
		}
		// 计算图片的高度,图片按比例缩放
		itemImageHeight = itemWidth * 300 / 180;
		// 计算高度
		itemHeight = h + itemImageHeight;
	}

	public static int getPaddingEdge() {
		return paddingEdge;
	}

	public static int getPaddingGap() {
		return paddingGap;
	}

	public int getItemWidth() {
		return itemWidth;
	}

	public int getItemImageHeight() {
		return itemImageHeight;
	}

}
