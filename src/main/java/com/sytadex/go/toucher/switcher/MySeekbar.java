/*
 * Draws a horizontal seek bar as a filled track segment, an unfilled remainder and a thumb, and
 * lets the user drag the thumb or tap the track to set a float progress between 0 and max. onDraw
 * turns progress into a ratio of the track length, which is the view width minus one thumb width.
 * onTouchEvent uses that same ratio to hit-test the thumb, and turns finger movement back into
 * progress through setProgress, which clamps it. A SeekCallback, when set, hears seek start and
 * end, and the thumb can optionally spin as progress changes.
 */
package com.sytadex.go.toucher.switcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.sytadex.go.toucherpro.R;

public class MySeekbar extends View {
	private float progress;
	private int max;
	private int circleCount = 0;
	private Drawable lightDrawable;
	private Drawable unselectedThumb;
	private Drawable selectedThumb;
	private Drawable background;
	private SeekCallback callback;
	private int touchSlop;
	/**
	 * X of the last touch that moved the progress; drag deltas are measured from it, and it only
	 * advances once a move passes the touch slop.
	 */
	float touchX;

	private int lightWidth;
	private int lightHeight;

	private int thumbOffsetX;
	private boolean dragging;

	private boolean rotatable;

	private int thumbWidth;
	private int thumbHeight;
	/**
	 * Cached by onDraw and read by onTouchEvent's hit test, so the touch area matches the thumb
	 * position last drawn.
	 */
	private float progressRatio;

	public MySeekbar(Context context) {
		super(context);
		init();
	}

	public MySeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		unselectedThumb = getResources().getDrawable(
				R.drawable.volume_seekbar_unselect);
		selectedThumb = getResources().getDrawable(
				R.drawable.volume_seekbar_select);
		lightDrawable = getResources()
				.getDrawable(R.drawable.volume_seekbar_light);
		background = getResources().getDrawable(
				R.drawable.toucher_setting_dialog_seekbar_bg);
		ViewConfiguration config = ViewConfiguration.get(getContext());
		touchSlop = config.getScaledTouchSlop();
		// Half the thumb width shifts the track right, so at progress 0 the track starts under the
		// thumb's center.
		thumbOffsetX = unselectedThumb.getIntrinsicWidth() >> 1;
		thumbWidth = unselectedThumb.getIntrinsicWidth();
		thumbHeight = unselectedThumb.getIntrinsicHeight();
		unselectedThumb.setBounds(0, 0, thumbWidth, thumbHeight);
		selectedThumb.setBounds(0, 0, thumbWidth, thumbHeight);
		lightWidth = lightDrawable.getIntrinsicWidth();
		lightHeight = lightDrawable.getIntrinsicHeight();
		max = 100;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Example: width 300 and thumb 40 give a track of 260; progress 25 of max 100 gives ratio
		// 0.25, so the light part spans 0 to 65, the background spans 65 to 260 and the thumb's
		// left edge sits at 65.
		progressRatio = progress / max;
		canvas.translate(thumbOffsetX, getHeight() - lightHeight >> 1);
		lightDrawable.setBounds(0, 0, (int) ((getWidth() - thumbWidth)
				* progressRatio), lightHeight);
		background.setBounds((int) ((getWidth() - thumbWidth) * progressRatio),
				0, getWidth() - thumbWidth, lightHeight);
		lightDrawable.draw(canvas);
		background.draw(canvas);
		// Moves back to the left edge and up by half the height difference, so the taller thumb is
		// centered on the track: a thumb 40 high over a track 10 high moves up 15.
		canvas.translate(-thumbOffsetX, -(thumbHeight - lightHeight) >> 1);
		canvas.translate((getWidth() - thumbWidth) * progressRatio, 0);

		if (rotatable) {
			// The thumb spins about its center by circleCount full turns across the whole range,
			// so 2 turns at ratio 0.5 give 360 degrees.
			canvas.rotate(circleCount * 360 * progressRatio, thumbWidth >> 1,
					thumbHeight >> 1);
		}

		if (!dragging) {
			unselectedThumb.draw(canvas);
		} else {
			selectedThumb.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press counts as grabbing the thumb only when x lies strictly inside the thumb's
			// current span; any other press just waits for the up event.
			if (event.getX() > (getWidth() - thumbWidth) * progressRatio
					&& event.getX() < (getWidth() - thumbWidth)
									* progressRatio + thumbWidth) {
				this.dragging = true;
				touchX = event.getX();
				if (callback != null) {
					callback.onSeekStart(this);
				}
				disallowParentIntercept();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				float delta = event.getX() - touchX;

				// Smaller moves are ignored and touchX stays put, so they add up until the total
				// passes the slop.
				if (Math.abs(delta) > touchSlop) {
					touchX = event.getX();

					// Pixels become progress units through track length and max: a delta of 26 px
					// on a 260 px track with max 100 adds 10.
					setProgress(progress + delta / (getWidth() - thumbWidth)
							* max);
					if (callback != null) {
						// onSeekStart fires again on each accepted move, not only on the press.
						callback.onSeekStart(this);
					}
					disallowParentIntercept();
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Without a drag, the up event is a tap, and the progress jumps to the tapped x as a
			// fraction of the track, clamped by setProgress.
			if (!dragging) {
				setProgress(event.getX() / (getWidth() - thumbWidth) * max);
				invalidate();
			}
			// onSeekEnd fires on every up event, whether or not a drag took place.
			if (callback != null) {
				callback.onSeekEnd(this);
			}
			dragging = false;
			invalidate();
			break;
		}
		return true;
	}

	public void setMax(int max) {
		// A negative max becomes 0, and the current progress is lowered to fit the new max.
		if (max < 0) {
			max = 0;
		}
		if (max != this.max) {
			this.max = max;
			if (progress > max) {
				progress = max;
			}
		}
		invalidate();
	}

	public int getMax() {
		return max;
	}

	/**
	 * Clamps into 0..max, so with max 100 a value of 130 becomes 100 and -5 becomes 0.
	 */
	public void setProgress(float progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		if (progress != this.progress) {
			this.progress = progress;
		}
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

	public void setSeekBarCallback(SeekCallback callback) {
		this.callback = callback;
	}

	public interface SeekCallback {
		public void onSeekStart(MySeekbar seekbar);

		public void onSeekEnd(MySeekbar seekbar);
	}

	public void setThumbDrawables(Drawable unselectedThumb,
			Drawable selectedThumb) {
		// All thumb metrics come from the unselected thumb, and the selected thumb gets the same
		// bounds, so switching between them never shifts the drawing.
		this.selectedThumb = selectedThumb;
		this.unselectedThumb = unselectedThumb;
		thumbOffsetX = this.unselectedThumb.getIntrinsicWidth() >> 1;
		thumbWidth = this.unselectedThumb.getIntrinsicWidth();
		thumbHeight = this.unselectedThumb.getIntrinsicHeight();
		this.unselectedThumb.setBounds(0, 0, thumbWidth, thumbHeight);
		this.selectedThumb.setBounds(0, 0, thumbWidth, thumbHeight);
		invalidate();
	}

	public void setProgressDrawables(Drawable lightDrawable, Drawable background) {
		this.lightDrawable = lightDrawable;
		this.background = background;
		lightWidth = this.lightDrawable.getIntrinsicWidth();
		lightHeight = this.lightDrawable.getIntrinsicHeight();
		invalidate();
	}

	private void disallowParentIntercept() {
		// Keeps a scrolling parent from taking over the gesture while the thumb is being pressed
		// or dragged.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}

	}

	public void setIsRotate(boolean isRotate) {
		this.rotatable = isRotate;
	}

	public void setCircleCount(int count) {
		circleCount = count;
	}
}
