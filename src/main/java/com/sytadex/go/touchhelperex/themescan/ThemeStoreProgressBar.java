/*
 * Sets up a theme-store progress bar after inflation. It looks up its child progress bar by id and
 * gives it a green indeterminate drawable and an outside-overlay scrollbar style. If that child is
 * absent, it does nothing.
 */
package com.sytadex.go.touchhelperex.themescan;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sytadex.go.toucherpro.R;

public class ThemeStoreProgressBar extends LinearLayout {
	public ThemeStoreProgressBar(Context context) {
		super(context);
	}

	public ThemeStoreProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// onFinishInflate runs after the XML children are attached, so the lookup can find the bar
		// here.
		ProgressBar bottomProgressBar = (ProgressBar) findViewById(R.id.themestore_btmprogress);
		if (bottomProgressBar != null) {
			bottomProgressBar.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			Resources resources = getContext().getResources();
			Drawable indeterminateDrawable = resources
					.getDrawable(R.drawable.go_progress_green);
			bottomProgressBar.setIndeterminateDrawable(indeterminateDrawable);
		}
	}

}
