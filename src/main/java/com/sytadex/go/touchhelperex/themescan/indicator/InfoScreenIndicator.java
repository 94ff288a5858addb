/*
 * Bar-style page indicator. The attribute-set constructor loads a bar height from resources, sets
 * the bar drawables, splits the width into bars (layout mode 2) and turns off page numbers (draw
 * mode 2). The other constructors keep the base defaults and a zero height. Per-page drawables in
 * items, when set, replace the resource images after every setTotal and setCurrent.
 */
package com.sytadex.go.touchhelperex.themescan.indicator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.sytadex.go.toucherpro.R;

import java.util.ArrayList;

public class InfoScreenIndicator extends Indicator {
	
	private int indicatorHeight = 0;

	public InfoScreenIndicator(Context context) {
		super(context);
	}
	
	public InfoScreenIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		indicatorHeight = getResources().getDimensionPixelSize(R.dimen.dots_indicator_height);
		setDotDrawables(R.drawable.setting_dotindicator_lightbar, R.drawable.setting_dotindicator_normalbar);
		setItemDrawables(R.drawable.setting_dotindicator_lightbar, R.drawable.setting_dotindicator_normalbar);
		setmLayoutMode(2);
		setDrawMode(2);
	}
	
	public InfoScreenIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Holds IndicatorItem entries; null means only the resource drawables are used.
	 */
	public ArrayList items;
	
	class IndicatorItem {
		public int index;
		public Drawable activeDrawable;
		public Drawable inactiveDrawable;
	}

	@Override
	public void setTotal(final int nTotal) {
			super.setTotal(nTotal);
			updateItemDrawables();
	}
	
	@Override
	public void setCurrent(final int current) {
		super.setCurrent(current);
		updateItemDrawables();
	}
	
	/**
	 * Entries past total are skipped, so with 5 items and 3 pages only the first 3 children
	 * change. The active drawable is picked by comparing item.index, not list position, with
	 * current.
	 */
	private void updateItemDrawables() {
		if (items != null) {
			int size = items.size();
			for (int i = 0; i < size; i++) {
				InfoScreenIndicator.IndicatorItem item = (InfoScreenIndicator.IndicatorItem)items.get(i);
				if (i < total && i >= 0) {
					ScreenIndicatorItem view = (ScreenIndicatorItem)getChildAt(i);
					view.setImageDrawable(current == item.index ? item.activeDrawable : item.inactiveDrawable);
				}
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Forces the top to 0 and the height to indicatorHeight; with the zero height left by the
		// one-argument constructor, children are laid out zero pixels tall.
		super.onLayout(changed, l, 0, r, indicatorHeight);
	}
	/**
	 * Re-applies the resource images at once; drawables from items come back only on the next
	 * setTotal or setCurrent.
	 */
	public void applyThemeDrawables(){
		setDotDrawables(R.drawable.theme_detail_indicator_light, R.drawable.theme_detail_indicator_normal);
		setItemDrawables(R.drawable.theme_detail_indicator_light, R.drawable.theme_detail_indicator_normal);
	}
}
