/*
 * Places theme item views in rows of ThemeLayoutCalculator.getColumns() cells, each row shifted
 * one full view width to the right and one view height down from the previous one. Portrait splits
 * the width evenly among the columns, while landscape uses a fixed item width, gap and edge
 * padding from ThemeLayoutCalculator. addItemView records every child in mItemThemeViews while
 * adding it, so releaseItems can clear their images later.
 */
package com.sytadex.go.touchhelperex.themescan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sytadex.go.toucherpro.R;

import java.util.ArrayList;

public class ItemThemeScanView extends ViewGroup {
	/**
	 * Only addItemView adds to this list, and removeAllItems does not clear it, so it can still
	 * hold views that have left the layout.
	 */
	private ArrayList mItemThemeViews = new ArrayList();// 存放ItemThemeView
	private int measuredWidth = 0;// 行偏移量，列偏移在onLayout中处理
	private int measuredHeight = 0;

	public ItemThemeScanView(Context context, boolean isHint) {
		super(context);
		if (isHint) {
			setBackgroundResource(R.color.theme_bg);
		}
	}

	// 用于将数据从View中传送出来
	public ArrayList getmItemThemeViews() {
		return mItemThemeViews;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The raw spec sizes are stored whatever the mode, and onLayout uses them as one row's
		// width and one cell's height.
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 排列item位置
		int col =  ThemeLayoutCalculator.getColumns();
		if (!ThemeLayoutCalculator.isLandscape) {
			
			// Portrait cells split the width evenly, e.g. 720 px with 3 columns gives 240 px
			// cells, and any remainder pixels stay unused.
			int avgWidth = measuredWidth / col;
			int left = 0;
			int top = 0;
			int right = 0;
			int bottom = 0;
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				int j = i / col;// 行
				// Child i goes to column i % col of row i / col; for col 3, width 720 and height
				// 300, child 4 sits at left 240 + 720 = 960 and top 300.
				left = (i % col) * avgWidth + measuredWidth * j;
				top = j * measuredHeight;
				right = left + avgWidth;
				bottom = top + measuredHeight;
				View childView = this.getChildAt(i);
				// measure receives plain pixel counts rather than MeasureSpec-encoded values.
				childView.measure(avgWidth, measuredHeight);
				childView.layout(left, top, right, bottom);
			}
			
			
		} else {
			// 横屏布局
			int itemSpace =  ThemeLayoutCalculator.getPaddingGap();
			int count = getChildCount();
			int width = ThemeLayoutCalculator.getInstance(
					getContext()).getItemWidth();
			int screenEdgePadding =  ThemeLayoutCalculator.getPaddingEdge();
			int left = 0;
			int top = 0;
			int right = 0;
			int downBottom = 0;

			for (int i = 0; i < count; i++) {
				int j = i / col;// 行
				// With edge padding 20, item width 200 and gap 10, column 2 starts at 20 + 210 * 2
				// = 440 past its row's offset.
				left = measuredWidth * j + screenEdgePadding + (width + itemSpace)
						* (i % col);
				top = j * measuredHeight;
				right = left + width;
				downBottom = top + measuredHeight;
				View childView = this.getChildAt(i);
				childView.measure(width, measuredHeight);
				childView.layout(left, top, right, downBottom);
			}
		}
	}

	public void removeAllItems() {
		this.removeAllViews();
	}
	
	public void releaseItems()
	{
		// The unchecked cast holds because addItemView only ever stores ItemThemeView objects.
		for (ItemThemeView item : (ArrayList<ItemThemeView>) mItemThemeViews)
		{
			item.clearImages();
		}
	}

	public void addItemView(ItemThemeView itemView) {
		this.mItemThemeViews.add(itemView);
		this.addView(itemView);
	}

}
