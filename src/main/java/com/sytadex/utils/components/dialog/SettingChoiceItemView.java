/*
 * A ripple row that intercepts every touch, so touches go to the row itself rather than to its
 * children.
 */
package com.sytadex.utils.components.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sytadex.utils.effect.RippleLinearLayout;

/**
 * 
 * 设置项ItemView
 * 
 */
public class SettingChoiceItemView extends RippleLinearLayout {

	public SettingChoiceItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

}
