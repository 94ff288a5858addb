/*
 * RelativeLayout that paints a RippleEffect behind its children. The layout reports its size to
 * the effect, passes touch-down and move positions and drawable state to it, and draws it in
 * dispatchDraw. In return, the effect's change callback invalidates the layout so that ripple
 * frames appear. The effectEnabled flag stops touch, drawing and state forwarding, but not bounds
 * updates.
 */
package com.sytadex.utils.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 带Ripple效果的RelativeLayout
 */
public class RippleRelativeLayout extends RelativeLayout implements RippleEffect.Listener {

    private RippleEffect rippleEffect;
    private boolean effectEnabled = true;

    public RippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEffect();
    }

    public RippleRelativeLayout(Context context) {
        this(context, null);
    }

    private void initEffect() {
        rippleEffect = new RippleEffect(getContext());
        rippleEffect.setListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Bounds are set from the new width and height starting at the origin, whether or not the
        // effect is enabled.
        if (rippleEffect != null) {
            rippleEffect.setBounds(0, 0, w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass processes the event first, and its return value is passed back untouched
        // by the ripple.
        boolean res = super.onTouchEvent(event);

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (rippleEffect != null && effectEnabled) {
                rippleEffect.onTouch(event.getX(), event.getY());
            }
        }

        return res;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Painted before super.dispatchDraw, so the children are drawn on top of the ripple.
        if (rippleEffect != null && effectEnabled) {
            rippleEffect.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();

        if (rippleEffect != null && effectEnabled) {
            rippleEffect.setDrawableState(getDrawableState());
        }
    }

    /**
     * Only flips the flag; it takes effect at the next touch, draw or state change.
     */
    public void setEffectEnabled(boolean enabled) {
        effectEnabled = enabled;
    }

    public RippleEffect getmEffect() {
        return rippleEffect;
    }

    public void setMask(int resId) {
        rippleEffect.setMask(getContext().getResources().getDrawable(resId));
    }

    public void setMask(Drawable drawable) {
        rippleEffect.setMask(drawable);
    }

    @Override
    public void onRippleChanged(RippleEffect effect) {
        // Redraws the layout each time the effect changes.
        invalidate();
    }

}
