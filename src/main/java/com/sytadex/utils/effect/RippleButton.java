/*
 * Button that draws a RippleEffect behind its content. It hands the effect its size, its
 * touch-down and move positions and its drawable state, draws the effect in dispatchDraw, and
 * invalidates whenever the effect reports a change through the listener callback. The
 * effectEnabled flag gates touch forwarding, drawing and state forwarding, while the bounds are
 * updated regardless.
 */
package com.sytadex.utils.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * 带Ripple效果的Button
 */
public class RippleButton extends Button implements RippleEffect.Listener {

    private RippleEffect rippleEffect;
    private boolean effectEnabled = true;

    /**
     * The effect is created on both constructor paths, since the one-argument constructor
     * delegates here.
     */
    public RippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initEffect();
    }

    public RippleButton(Context context) {
        this(context, null);
    }

    private void initEffect() {
        rippleEffect = new RippleEffect(getContext());
        rippleEffect.setListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (rippleEffect != null) {
            rippleEffect.setBounds(0, 0, w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles clicks first and its result is returned unchanged; the ripple
        // only observes down and move events.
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
        if (rippleEffect != null && effectEnabled) {
            rippleEffect.draw(canvas);
        }
        // Painting the ripple before super.dispatchDraw puts it beneath anything the superclass
        // draws at this stage.
        super.dispatchDraw(canvas);
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();

        if (rippleEffect != null && effectEnabled) {
            rippleEffect.setDrawableState(getDrawableState());
        }
    }

    public void setEffectEnabled(boolean enabled) {
        effectEnabled = enabled;
    }

    public RippleEffect getmEffect() {
        return rippleEffect;
    }

    /**
     * Loads the drawable from resources and hands it to the effect as its mask.
     */
    public void setMask(int resId) {
        rippleEffect.setMask(getContext().getResources().getDrawable(resId));
    }

    public void setMask(Drawable drawable) {
        rippleEffect.setMask(drawable);
    }

    @Override
    public void onRippleChanged(RippleEffect effect) {
        invalidate();
    }

}
