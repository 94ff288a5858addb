/*
 * A ListView subclass whose three constructors each forward to ListView and keep the context. It
 * adds no behaviour beyond the stock list.
 */
package com.sytadex.go.touchhelperex.themescan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ThemeListView extends ListView {
	
	private Context mContext;
	private ThemeScanAdapter mAdapter = null;

	public ThemeListView(Context context) {
		super(context);
		mContext = context;
	}

	public ThemeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public ThemeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

}
