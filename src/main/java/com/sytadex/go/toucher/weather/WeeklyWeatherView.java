/*
 * Lays out six forecast day items side by side, with equal widths, a 10dp side padding and 2dp
 * gaps between them. updateSizes computes the same per-item width from the screen width and
 * publishes it in the static dayWidth before each item refits its text against it. startAnimations
 * staggers the items' entry animations from left to right.
 */
package com.sytadex.go.toucher.weather;

import android.content.Context;
import android.widget.LinearLayout;

import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.utils.ScreenUtils;

public class WeeklyWeatherView extends LinearLayout {

	private OneDayItemView[] dayViews;

	/**
	 * Per-item width derived from the screen width; OneDayItemView.fitTextSize shrinks labels to
	 * fit it.
	 */
	public static float dayWidth;

	public WeeklyWeatherView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		dayViews = new OneDayItemView[6];
		for (int i = 0; i < dayViews.length; i++) {
			dayViews[i] = new OneDayItemView(getContext());
			addView(dayViews[i]);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets an equal share of the width, in the parent's mode.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec)
					/ getChildCount(), MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
		}
		// Takes the parent's sizes as they are, whatever the measure mode.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int sidePadding = ScreenUtils.dipToPx(10f);
		int childMargins = ScreenUtils.dipToPx(2f);
		// For example, 1080px wide at density 3 gives a 30px side padding and 6px gaps: (1080 - 60
		// - 30) / 6 = 165px per item, and item i starts at 30 + 171i.
		int childWidth = (r - l - sidePadding * 2 - childMargins
				* (getChildCount() - 1))
				/ getChildCount();
		int height = (b - t);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(sidePadding + i * childWidth + i * childMargins, 0,
					sidePadding + (i + 1) * childWidth + i * childMargins,
					height);
		}
	}

	public OneDayItemView getDayView(int i) {
		return dayViews[i];
	}

	public void hideDays() {
		for (int i = 0; i < dayViews.length; i++) {
			dayViews[i].setVisibility(INVISIBLE);
		}
	}

	public void startAnimations() {
		for (int i = 0; i < dayViews.length; i++) {
			// Items start 110 ms apart, from 0 ms for the first to 550 ms for the sixth.
			dayViews[i].startAnimation(110 * i);
		}
	}

	public void updateSizes() {
		int sidePadding = ScreenUtils.dipToPx(10f);
		int childMargins = ScreenUtils.dipToPx(2f);
		// Same formula as onLayout but based on the screen width, so it matches the laid-out width
		// only when this view spans the full screen.
		dayWidth = (SuspendedContainer.getScreenWidth() - sidePadding * 2 - childMargins
				* (getChildCount() - 1))
				/ getChildCount();
		for (int i = 0; i < dayViews.length; i++) {
			dayViews[i].updateSizes();
		}
	}

}
