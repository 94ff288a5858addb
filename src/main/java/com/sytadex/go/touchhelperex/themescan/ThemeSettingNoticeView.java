/*
 * Builds a full-screen notice overlay from code: a dark background, a hand image, a 15 dp bar down
 * the left side and a line of swipe tip text. Every child is placed by fixed dp margins from the
 * top-left, so positions do not adapt to the screen size.
 */
package com.sytadex.go.touchhelperex.themescan;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.ScreenUtils;

public class ThemeSettingNoticeView extends RelativeLayout{
	
	public ThemeSettingNoticeView(Context context) {
		super(context);
		buildNotice(context);
	}
	
	private void buildNotice(Context context) {
		setBackgroundColor(0xd8121212);
		
		ImageView handImageView = new ImageView(context);
		handImageView.setImageResource(R.drawable.setting_hand);
		LayoutParams handLp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		handLp.addRule(ALIGN_TOP);
		handLp.addRule(ALIGN_LEFT);
		// Places the hand at 23 dp from the left and 223 dp from the top.
		handLp.topMargin = ScreenUtils.dipToPx(223);
		handLp.leftMargin = ScreenUtils.dipToPx(23);
		addView(handImageView, handLp);
		
		ImageView barImageView = new ImageView(context);
		barImageView.setBackgroundResource(R.drawable.setting_bar);
		LayoutParams barLp = new LayoutParams(
				ScreenUtils.dipToPx(15), LayoutParams.MATCH_PARENT);
		barLp.addRule(ALIGN_TOP);
		barLp.addRule(ALIGN_LEFT);
		barLp.topMargin = ScreenUtils.dipToPx(51);
		addView(barImageView, barLp);
		
		TextView textView = new TextView(context);
		textView.setText(R.string.swipe_right_tip);
		// Without a unit argument this size is in scaled pixels, so it follows the user's font
		// scale.
		textView.setTextSize(18);
		textView.setTextColor(0xFFFFFFFF);
		LayoutParams tvLp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvLp.addRule(ALIGN_TOP);
		tvLp.addRule(ALIGN_LEFT);
		// The text sits 356 dp down, left-aligned with the hand at 23 dp.
		tvLp.topMargin = ScreenUtils.dipToPx(356);
		tvLp.leftMargin = ScreenUtils.dipToPx(23);
		addView(textView, tvLp);
	}
}
