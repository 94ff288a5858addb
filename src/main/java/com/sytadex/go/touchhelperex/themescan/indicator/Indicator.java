package com.sytadex.go.touchhelperex.themescan.indicator;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.ScreenUtils;

/**
 * Page indicator: one ScreenIndicatorItem per page, the current one showing the active drawable.
 * Layout mode 1 centres square dots in a row; mode 2 splits the width into bars. A listener hears
 * taps (the page under the finger) and slides along it (the share of the width, 0 to 100).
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

	/** The indicator style; "Numeric Style" shows page numbers on the item drawables. */
	public static String styleName = "";
	protected int dotActive = R.drawable.setting_dotindicator_lightbar;
	protected int dotInactive = R.drawable.setting_dotindicator_normalbar;
	protected int itemActive = R.drawable.setting_dotindicator_lightbar;
	protected int itemInactive = R.drawable.setting_dotindicator_normalbar;
	protected int layoutMode = 1;
	protected int drawMode = 1;
	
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
	
	public void setDotDrawables(int active, int inactive) {
		dotActive = active;
		dotInactive = inactive;
		updateItems();
	}

	public void setItemDrawables(int active, int inactive) {
		itemActive = active;
		itemInactive = inactive;
		updateItems();
	}

	public void setmLayoutMode(int mode) {
		layoutMode = mode;
		requestLayout();
	}

	/** Mode 1 lets the items draw their page numbers in the numeric style. */
	public void setDrawMode(int mode) {
		drawMode = mode;
		for (int i = 0; i < getChildCount(); i++) {
			((ScreenIndicatorItem) getChildAt(i)).setmDrawMode(mode);
		}
	}

	public void setTotal(final int nTotal) {
		total = Math.max(0, nTotal);
		removeAllViews();
		for (int i = 0; i < total; i++) {
			ScreenIndicatorItem item = new ScreenIndicatorItem(getContext());
			item.position = i;
			item.setmDrawMode(drawMode);
			addView(item);
		}
		updateItems();
		requestLayout();
	}

	public void setCurrent(final int current) {
		this.current = current;
		updateItems();
	}

	private void updateItems() {
		final boolean numeric = "Numeric Style".equals(styleName);
		for (int i = 0; i < getChildCount(); i++) {
			ScreenIndicatorItem item = (ScreenIndicatorItem) getChildAt(i);
			if (numeric) {
				item.setImageResource(i == current ? itemActive : itemInactive);
			} else {
				item.setImageResource(i == current ? dotActive : dotInactive);
			}
		}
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

	/**
	 * A tap selects the page under the finger; a slide past the threshold scrubs through the
	 * pages as a share of the width.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled || listener == null || total <= 0 || getWidth() <= 0) {
			return super.onTouchEvent(event);
		}
		final float x = Math.max(0f, Math.min(event.getX(), getWidth() - 1f));
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE:
				final float travel = event.getRawX() - touchDownPoint.x;
				if (swipeState == 0 && Math.abs(travel) >= SWIPE_THRESHOLD) {
					swipeState = travel > 0 ? 2 : 1;
				}
				if (swipeState != 0) {
					listener.onPageScrolled(x * 100f / getWidth());
				}
				break;
			case MotionEvent.ACTION_UP:
				listener.onPageSelected((int) (x * total / getWidth()));
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		if (count == 0) {
			return;
		}
		final int width = r - l;
		final int height = b - t;
		if (layoutMode == 2) {
			final int itemWidth = width / count;
			for (int i = 0; i < count; i++) {
				layoutItem(getChildAt(i), i * itemWidth, itemWidth, height);
			}
		} else {
			// Square dots half a dot apart, centred.
			final int size = Math.min(height, (int) (width / (count * 1.5f)));
			int x = (width - count * size - (count - 1) * size / 2) / 2;
			for (int i = 0; i < count; i++) {
				layoutItem(getChildAt(i), x, size, height);
				x += size + size / 2;
			}
		}
	}

	private void layoutItem(View child, int x, int itemWidth, int height) {
		child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		child.layout(x, 0, x + itemWidth, height);
		((ScreenIndicatorItem) child).updateTextPosition();
	}

}
