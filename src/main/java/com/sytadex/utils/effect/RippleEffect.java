/*
 * Tracks the ripple circles of one view. onTouch records the touch point, setDrawableState turns
 * each change of the pressed state into a new circle or into that circle's exit, and draw paints
 * every live circle. A circle calls onCircleFinished when its exit ends and is removed then. Every
 * change reaches the Listener through requestRedraw. setBounds should come before a press, because
 * a circle is built from the current bounds and is centred on them when no touch point is known.
 */
package com.sytadex.utils.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * The touch ripple of the Ripple* widgets. A press starts a RippleCircle at the touch point that
 * grows over the bounds; the release lets it fade out. Circles are drawn in a translucent shadow
 * colour, clipped to the bounds and, when a mask is set, to the mask's opaque pixels.
 */
public class RippleEffect {

	public interface Listener {
		/** A ripple value changed: the owner view should redraw. */
		void onRippleChanged(RippleEffect effect);
	}

	private final Rect bounds = new Rect();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint maskPaint = new Paint();
	private final ArrayList<RippleCircle> circles = new ArrayList<RippleCircle>();
	/**
	 * The circle of the current press. It is null between presses, so a release without a press
	 * ends nothing.
	 */
	private RippleCircle pressedCircle;
	private boolean pressed;
	private float touchX;
	private float touchY;
	/**
	 * Set by onTouch and cleared on release, so a press with no touch before it starts at the
	 * bounds centre.
	 */
	private boolean hasTouch;
	private Drawable mask;
	private Listener listener;

	/**
	 * The owner view's context; the effect needs nothing from it.
	 */
	public RippleEffect(Context context) {
		paint.setColor(RippleCircle.SHADOW_COLOR);
		// DST_IN keeps the circle layer only where the mask draws opaque pixels.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setBounds(int left, int top, int right, int bottom) {
		bounds.set(left, top, right, bottom);
		for (RippleCircle circle : circles) {
			// Each circle recomputes its largest radius for the new bounds.
			circle.ensureMaxRadius();
		}
		requestRedraw();
	}

	/**
	 * The latest touch point; a circle that is still held follows it.
	 */
	public void onTouch(float x, float y) {
		touchX = x;
		touchY = y;
		hasTouch = true;
		if (pressedCircle != null) {
			pressedCircle.setCenter(x, y);
		}
	}

	/**
	 * Starts a circle when the state becomes pressed and lets it go when the press ends.
	 */
	public void setDrawableState(int[] state) {
		boolean nowPressed = false;
		if (state != null) {
			for (int s : state) {
				if (s == android.R.attr.state_pressed) {
					nowPressed = true;
				}
			}
		}
		// Only a change of the pressed flag acts; repeated states with the same flag are ignored.
		if (nowPressed == pressed) {
			return;
		}
		pressed = nowPressed;
		if (pressed) {
			float x = hasTouch ? touchX : bounds.exactCenterX();
			float y = hasTouch ? touchY : bounds.exactCenterY();
			pressedCircle = new RippleCircle(this, bounds, x, y);
			pressedCircle.start(-1, 1f);
			circles.add(pressedCircle);
			pressedCircle.startEnterAnimation();
		} else if (pressedCircle != null) {
			pressedCircle.startExitAnimation();
			// The circle stays in circles until its exit ends and it calls onCircleFinished.
			pressedCircle = null;
			hasTouch = false;
		}
	}

	public void setMask(Drawable mask) {
		this.mask = mask;
		requestRedraw();
	}

	public void draw(Canvas canvas) {
		if (circles.isEmpty() || bounds.isEmpty()) {
			return;
		}
		int count = canvas.save();
		canvas.clipRect(bounds);
		if (mask != null) {
			// An off-screen layer holds the circles alone, so the mask can be composited onto them
			// and not onto the view.
			canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, null);
		}
		canvas.save();
		// The circles draw relative to the bounds centre.
		canvas.translate(bounds.exactCenterX(), bounds.exactCenterY());
		for (RippleCircle circle : circles) {
			circle.draw(canvas, paint);
		}
		// This undoes only the translate; the layers stay open.
		canvas.restore();
		if (mask != null) {
			// The second layer draws the mask with DST_IN, and restoring it applies the mask to
			// the circle layer.
			canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, maskPaint);
			mask.setBounds(bounds);
			mask.draw(canvas);
		}
		// Pops both layers and the clip in one step, so the masked circles land on the canvas.
		canvas.restoreToCount(count);
	}

	/**
	 * Called by a circle whose exit has ended; it is dropped.
	 */
	public void onCircleFinished(RippleCircle circle) {
		circles.remove(circle);
		requestRedraw();
	}

	public void requestRedraw() {
		if (listener != null) {
			listener.onRippleChanged(this);
		}
	}
}
