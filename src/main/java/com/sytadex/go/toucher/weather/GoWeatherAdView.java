/*
 * Image view that draws an icon and then a light overlay clipped through a mask, sliding the
 * overlay 3 px per frame and redrawing itself continuously.
 */
package com.sytadex.go.toucher.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.BitmapUtils;
import com.sytadex.go.utils.ScreenUtils;

public class GoWeatherAdView extends ImageView {
	Bitmap maskedBitmap;
	Paint paint = new Paint();
	PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	private int scrollOffset;
	
	private Drawable moreIcon = getResources().getDrawable(R.drawable.goweather_more_information);
	private Drawable moreIconLight = getResources().getDrawable(R.drawable.goweather_more_information_light);
	private Drawable maskDrawable = getResources().getDrawable(R.drawable.goweather_more_information_mask);
	/**
	 * Converted to a bitmap once, because the shifted overlay is rebuilt from it on every frame.
	 */
	Bitmap lightBitmap = ScreenUtils.drawableToBitmap(moreIconLight);

	public GoWeatherAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// The mask is rebuilt at the view's current size on every layout, so it always matches the
		// drawn area.
		maskedBitmap = BitmapUtils.drawableToSizedBitmap(maskDrawable, getWidth(), getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The offset wraps before the step, so for a view 90 px wide it runs 3, 6, … 90 and then
		// back to 3.
		if (scrollOffset >= getWidth()) {
			scrollOffset = 0;
		}
		scrollOffset += 3;
		
		moreIcon.setBounds(0, 0, getWidth(), getHeight());
		moreIcon.draw(canvas);
		
		canvas.drawBitmap(BitmapUtils.applyMask(getContext(), lightBitmap, maskedBitmap, scrollOffset, 0).getBitmap(), 0, 0, paint);
		
		// Invalidating from onDraw requests another frame each time, which keeps the sweep moving.
		invalidate();
	}
}
