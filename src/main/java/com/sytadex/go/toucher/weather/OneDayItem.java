/*
 * One forecast column: a top label, weather icon, middle label and bottom label, stacked and
 * centered. The column pops in by scaling with an overshoot around its bottom center.
 * startAnimationDelayed posts a message that makes the view visible and restarts the timer.
 * dispatchDraw then scales the children by the interpolated progress on each frame until the
 * progress reaches 1. Sizes come from SuspendedContainer scaling, and updateSizes can be called
 * again to derive them anew.
 */
package com.sytadex.go.toucher.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.utils.ProgressTimer;

public class OneDayItem extends RelativeLayout {
	/**
	 * Zero until updateSizes runs at the end of initViews.
	 */
	private int titleTextSize;
	private ImageView iconView;
	private int iconSize;
	private TextView topText, middleText, bottomText;
	private int bottomTextColor = 0xff15d5dc;
	private int middleTextColor = 0xffeca22c;
	private int topTextColor = 0xffffffff;
	
	private ProgressTimer animator;
	private OvershootInterpolator interpolator;

	/**
	 * Scale pivot; it stays at (1, 1) until the first animation message moves it to the bottom
	 * center.
	 */
	private int pivotX = 1, pivotY = 1;

	private int viewWidth;
	private int viewHeight;
	/**
	 * Created without a looper argument, so it runs on the thread that constructed the view.
	 * Message 3 starts the pop-in, and the pivot uses the size cached by the last onLayout.
	 */
	private Handler animHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				setVisibility(View.VISIBLE);
				animator.reset();
				pivotX = viewWidth / 2;
				pivotY = viewHeight;
				invalidate();
				break;
			}
		}
	};

	public OneDayItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public OneDayItem(Context context) {
		super(context);

		initViews(context);
	}
	
	private void initViews(Context context) {
		topText = new TextView(context);
		// Fixed ids let the BELOW rules in layoutViews chain the children one under another.
		topText.setId(1);
		topText.setTextColor(topTextColor);
		topText.setTextSize(titleTextSize);
		addView(topText);
		
		iconView = new ImageView(context);
		iconView.setId(2);
		iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(iconView);
		
		middleText = new TextView(context);
		middleText.setId(3);
		middleText.setTextColor(middleTextColor);
		middleText.setTextSize(titleTextSize);
		addView(middleText);
		
		bottomText = new TextView(context);
		bottomText.setId(4);
		bottomText.setTextColor(bottomTextColor);
		bottomText.setTextSize(titleTextSize);
		addView(bottomText);
		
		// Replaces the text sizes set above and installs the layout rules.
		updateSizes();
		
		animator = new ProgressTimer();
		animator.setDuration(400);
		interpolator = new OvershootInterpolator();
	}
	
	public void updateSizes() {
		titleTextSize = (int) SuspendedContainer.scaleMainHeightByDensity(12);
		iconSize = (int) SuspendedContainer.scaleMainHeight(35);
		
		topText.setTextSize(titleTextSize);
		middleText.setTextSize(titleTextSize);
		bottomText.setTextSize(titleTextSize);
		layoutViews();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Progress advances on each draw; at 1 or more the children draw unscaled and no further
		// frame is requested.
		animator.advance();
		float ap = animator.getProgress();
		if (ap >= 1) {
			super.dispatchDraw(canvas);
		} else {
			int sid = canvas.save();
			float value = interpolator.getInterpolation(ap);
			// The overshoot curve rises past 1 near the end before settling, which gives a brief
			// over-scale.
			canvas.scale(value, value, pivotX, pivotY);
			super.dispatchDraw(canvas);
			// Restoring the saved count keeps the scale from leaking into later drawing.
			canvas.restoreToCount(sid);
			invalidate();
		}
	}

	public void startAnimationDelayed(long delay) {
		// A pending start is removed first, so repeated calls restart the delay: two calls 100
		// apart with delay 200 give one start, 200 after the second call.
		animHandler.removeMessages(3);
		animHandler.sendEmptyMessageDelayed(3, delay);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		viewWidth = getWidth();
		viewHeight = getHeight();
	}

	/**
	 * Fresh params are built on each call so changed sizes take effect; the icon is a square of
	 * iconSize, and each child sits below the previous one.
	 */
	private void layoutViews() {
		LayoutParams fillWrap = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fillWrap.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
		fillWrap.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		topText.setLayoutParams(fillWrap);

		LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
		iconParams.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
		iconParams.addRule(BELOW, topText.getId());
		iconView.setLayoutParams(iconParams);
		
		fillWrap = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fillWrap.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
		fillWrap.addRule(BELOW, iconView.getId());
		middleText.setLayoutParams(fillWrap);
		
		fillWrap = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fillWrap.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
		fillWrap.addRule(BELOW, middleText.getId());
		bottomText.setLayoutParams(fillWrap);
	}
	
	public void setContent(String topString, Drawable icon, String middleString, String bottomString) {
		topText.setText(topString);
		iconView.setImageDrawable(icon);
		middleText.setText(middleString);
		bottomText.setText(bottomString);
	}

	public void setWeatherIcon(Drawable d) {
		iconView.setImageDrawable(d);
	}

	public void clearContent() {
		topText.setText("");
		iconView.setImageDrawable(null);
		middleText.setText("");
		bottomText.setText("");
	}
	
	public void setTextColors(int bottomColor, int middleColor, int topColor) {
		// Each color is stored even if its view is absent, and it is applied only when it changed.
		// The argument order is bottom, middle, top.
		if (bottomTextColor != bottomColor) {
			bottomTextColor = bottomColor;
			if (bottomText != null) {
				bottomText.setTextColor(bottomColor);
			}
		}
		
		if (middleTextColor != middleColor) {
			middleTextColor = middleColor;
			if (middleText != null) {
				middleText.setTextColor(middleColor);
			}
		}

		if (topTextColor != topColor) {
			topTextColor = topColor;
			if (topText != null) {
				topText.setTextColor(topColor);
			}
		}
	}
	
	public void setTextFont(Typeface typeface){
		if(bottomText != null){
			bottomText.setTypeface(typeface);
		}
		if(middleText != null){
			middleText.setTypeface(typeface);
		}
		if(topText != null){
			topText.setTypeface(typeface);
		}
	}
}
