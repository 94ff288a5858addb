/*
 * A ScrollView that reports each scroll position change to one optional listener, after the
 * superclass has handled it.
 */
package com.sytadex.go.touchhelperex.touchPoint;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

	/**
	 * Only one listener is held; setting a new one replaces it, and null stops the reports.
	 */
	private ScrollViewListener listener = null;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		listener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (listener != null) {
			listener.onScrollChanged2(this, x, y, oldx, oldy);
		}

	}

	public static interface ScrollViewListener {

		public void onScrollChanged2(ObservableScrollView scrollView, int x,
				int y, int oldx, int oldy);

	}
}
