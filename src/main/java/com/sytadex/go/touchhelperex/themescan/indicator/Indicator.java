package com.sytadex.go.touchhelperex.themescan.indicator;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.sytadex.go.utils.ScreenUtils;

/**
 * Base page indicator; subclasses supply the item views and drawing.
 */
public class Indicator extends ViewGroup{
	/**
	 * Horizontal travel, about 6 dp, before a move counts as a swipe.
	 */
	public static final int SWIPE_THRESHOLD = ScreenUtils.dipToPx(6.0F); // pixel
	protected int total;
	protected int current;
	protected int offset = 0;
	public boolean touchEnabled = true;
	protected IndicatorListener listener;
	protected float pageOffset;
	
	public Indicator(Context context) {
		super(context);
	}
	
	public Indicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public Indicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setListner(IndicatorListener listener) {
		this.listener = listener;
	}
	
	public void setTotal(final int nTotal) {
	}
	
	public void setCurrent(final int current) {
	}
	
	public void setOffset(final int nOffset) {
		offset = nOffset;
	}
	
	
	/**
	 * Tracks swipe direction from the raw screen coordinates of the down point without consuming
	 * the gesture.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = super.onInterceptTouchEvent(event);
		if (touchEnabled) {
			int action = event.getAction() ;
			switch(action){
			case MotionEvent.ACTION_DOWN :
				touchDownPoint.x = (int) event.getRawX() ;
				touchDownPoint.y = (int) event.getRawY();
				// Each new touch clears the previous swipe direction.
				swipeState = 0;
				break;
			case MotionEvent.ACTION_MOVE :
				float x = event.getRawX() ;
				// The direction is fixed by the first move that passes the threshold; later moves
				// in the same gesture do not change it.
				if (swipeState == 0) {
					if (x - touchDownPoint.x  >= SWIPE_THRESHOLD) {
						// Rightward travel gives 2, leftward gives 1; 0 means no swipe yet.
						swipeState = 2;
					} else if (touchDownPoint.x - x  >= SWIPE_THRESHOLD){
						swipeState = 1;
					}
				}
				break;	
			}
		} else {
			// With touch handling disabled, every event is intercepted
			result = true;
		}
		return result;
	}
	
	protected Point touchDownPoint = new Point(-1, -1);
	protected int swipeState = 0;

		@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
	}

}
