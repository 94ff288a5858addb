/*
 * Wraps a single animation view, chosen by type, and stretches it over the container's whole area.
 * Types 0 to 4 select the specific views, and any other type falls back to the base view, which
 * has no items. Every view is created with mode 0, so it plays once and then pauses.
 */
package com.sytadex.go.toucher.prime.advancedpay.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sytadex.go.toucher.prime.advancedpay.AnimationListener;

public class AdvancedPayViewContainer extends ViewGroup {
	private Context context;
	private AdvancedPayBaseView view;
	

	public AdvancedPayViewContainer(Context context, int type,
			AnimationListener listener) {
		super(context);
		this.context = context;
		view = createView(type, listener);
		addView(view);
	}

	private AdvancedPayBaseView createView(int type, AnimationListener listener) {
		switch (type) {
		case 0:
			return new PrimeNoAdPayView(context, 0, listener);
		case 1:
			return new FaverTabPayView(context, 0, listener);
		case 2:
			return new MoreFeaturePayView(context, 0, listener);
		case 3:
			return new SidebarPayView(context, 0, listener);
		case 4:
			return new CommingMorePayView(context, 0, listener);
		default:
			return new AdvancedPayBaseView(context, 0, listener);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child != null && child.getLayoutParams() != null && child.getVisibility() != View.GONE) {
				child.measure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Child coordinates are relative to the container, so the view starts at (0, 0) and gets
		// the full width and height.
		view.layout(0, 0, r - l, b - t);
	}

	public AdvancedPayBaseView getAdvancedPayView() {
		return view;
	}

}
