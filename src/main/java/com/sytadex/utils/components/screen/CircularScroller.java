/*
 * Makes the screen scroller wrap around, so the last item leads back to the first.
 * setScrollPosition folds positions back into lower/upper bounds through wrapPosition, and indices
 * are wrapped by wrapIndex. startWrappedScroll picks the shorter way around. Past either edge,
 * drawContent paints the wrapped-around copy with an alpha proportional to the overshoot. Several
 * behaviours depend on itemCount >= 2: below that, offset limits and canScroll fall back to
 * ScreenScroller, and neighbour indices that would need wrapping become -1.
 */
package com.sytadex.utils.components.screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;

class CircularScroller extends ScreenScroller {

	/**
	 * Decides whether drawContent paints the wrapped-around copy; setOverlayDrawable sets it.
	 */
	boolean loopEnabled = true;

	public CircularScroller(Context context, ScreenContainer host, VelocityTracker2 velocityTracker) {
		super(context, host, velocityTracker);
		circularMode = true;
	}

	/**
	 * Shifts by one count at most, so it assumes i lies within one count of the range: with count
	 * 5, -1 gives 4 and 5 gives 0.
	 */
	static final int wrapIndex(int i, int count) {
		if (i < 0) {
			i += count;
		} else if (i >= count) {
			i -= count;
		}
		return i;
	}

	public CircularScroller(Context context, ScreenContainer host) {
		this(context, host, null);
	}

	@Override
	public void snapToCenter(float centerRatio) {
		// Sets centerRatio to 0.5, then centers the bounds on an item. For example, itemSize 480
		// and wrapSize 2400 give bounds -240 to 2160 and invRange 1/2400.
		if (wrapSize <= 0 || this.centerRatio == 0.5f) {
			return;
		}

		abortAnimation();
		this.centerRatio = 0.5f;

		lowerBound = -itemSize / 2;
		upperBound = lowerBound + wrapSize;
		invRange = upperBound > lowerBound ? 1f / (upperBound - lowerBound) : 0f;

		setScrollPosition(getCurrentIndex() * itemSize);
	}

	@Override
	protected void setScrollPosition(int position) {
		final int wrapped = wrapPosition(position);
		if (state == 2) {
			// During a spring, currentValue is shifted by the same wrap amount so that the spring
			// target stays consistent with the folded position.
			currentValue += wrapped - position;
		}
		super.setScrollPosition(wrapped);
	}

	@Override
	protected int normalizeIndex(int i) {
		i = super.normalizeIndex(i);
		// Any index still out of range after the base normalization falls back to 0.
		if (i < 0 || i >= itemCount) {
			i = 0;
		}
		return i;
	}

	@Override
	protected int limitOffset(int offset) {
		// With two or more items, offsets are not limited because the content loops.
		if (itemCount >= 2) {
			return offset;
		}

		return super.limitOffset(offset);
	}

	int wrapPosition(int position) {
		// When bounded, the position cannot go below 0 and stops the scroller there, but it still
		// wraps at the upper bound. When unbounded, it wraps at both ends, so -300 with bounds
		// -240..2160 becomes 2100.
		if (bounded) {
			if (position <= 0) {
				state = 0;
				position = 0;
			} else if (position >= upperBound) {
				position -= wrapSize;
			}
		} else {
			if (position <= lowerBound) {
				position += wrapSize;
			} else if (position >= upperBound) {
				position -= wrapSize;
			}
		}

		return position;
	}

	@Override
	protected boolean startFling(int velocity, int forward) {
		return startWrappedScroll(velocity, forward, flingInterpolator);
	}

	@Override
	protected int mapPosition(int position) {
		return position;
	}

	@Override
	public boolean startWrappedScroll(int newPosition, int transitionEffect, Interpolator interpolator) {

		final int base = baseIndex;

		// Goes the short way round: with base 0 and 5 items, a target of 4 is more than half the
		// ring away, so it becomes -1.
		if (newPosition > base && (newPosition - base) * 2 > itemCount) {
			newPosition -= itemCount;
		} else if (newPosition < base && (base - newPosition) * 2 > itemCount) {
			newPosition += itemCount;
		}
		return super.startWrappedScroll(newPosition, transitionEffect, interpolator);
	}

	@Override
	public int getCurrentIndex() {
		return wrapIndex(scrollPosition, itemCount);
	}

	@Override
	public boolean canScroll() {
		if (itemCount >= 2) {
			return true;
		}
		return super.canScroll();
	}

	@Override
	public boolean drawContent(Canvas content, int position) {
		if (!super.drawContent(content, position)) {
			return false;
		}

		// The wrapped copy is drawn only when not dragging, with an overlay, at least two items,
		// and not during an active touch in a timed scroll.
		if (overlayEnabled && loopEnabled && !dragging && overlayDrawable != null
				&& itemCount >= 2 && (state != 1 || !touchActive)) {
			final int max = maxEdge;
			int alpha = 0;

			// past either edge, draw the wrapped-around copy faded by the overshoot
			if (position > max) {
				// Alpha grows with the overshoot: 120 px past max with itemSize 480 gives
				// 255*120/480 = 63. The copy is drawn one wrapSize away.
				alpha = 255 * (position - max) / itemSize;
				position -= wrapSize;
			} else if (position < 0) {
				alpha = 255 * (0 - position) / itemSize;
				position += wrapSize;
			}

			if (alpha != 0) {
				if (contentDrawable != null && overlayPaint != null) {
					overlayPaint.setAlpha(alpha);
					super.drawContent(content, position);
					// The alpha is set back to opaque so later draws are not faded.
					overlayPaint.setAlpha(255);
				} else {
					overlayDrawable.setAlpha(alpha);
					super.drawContent(content, position);
					overlayDrawable.setAlpha(255);
				}
			}
		}
		return true;
	}

	@Override
	protected int applyEdgeResistance(int offset) {

		final int max = maxEdge;
		if (offset > max) {
			// The overshoot beyond either edge is halved: with max 1920, an offset of 2000 becomes
			// 1960 and -100 becomes -50.
			offset = (max + offset) / 2;
		} else if (offset < 0) {
			offset /= 2;
		}

		return super.applyEdgeResistance(offset);
	}

	@Override
	public void setOverlayDrawable(Drawable drawable) {
		super.setOverlayDrawable(drawable);
		// Looping is enabled only when the base class has a contentDrawable after the overlay is
		// set; the paint is used to fade that drawable.
		if (contentDrawable != null) {
			overlayPaint = new Paint();
			loopEnabled = true;
		} else {
			overlayPaint = null;
			loopEnabled = false;
		}
	}

	@Override
	public int getPreviousIndex() {
		int base = baseIndex;
		if (getScrollDirection() > 0) {
			base--;
		}

		final int i = wrapIndex(base, itemCount);
		// With fewer than two items, an index that needed wrapping gives -1: with one item, base
		// -1 wraps to 0, which differs, so the result is -1.
		return itemCount < 2 && i != base ? -1 : i;
	}

	@Override
	public int getNextIndex() {
		final int base = baseIndex;
		int direction = getScrollDirection();
		int i;
		// With no scroll direction there is no next index.
		if (direction == 0) {
			i = -1;
		} else {
			if (direction < 0) {
				direction = base + 1;
			} else {
				direction = base;
			}
			i = wrapIndex(direction, itemCount);
			i = itemCount < 2 && i != direction ? -1 : i;
		}
		return i;
	}
}
