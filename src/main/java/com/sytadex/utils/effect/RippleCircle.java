/*
 * Animates one ripple circle for a RippleEffect owner, reading the owner's bounds Rect by
 * reference. After construction, start fixes the maximum radius and clamps the centre.
 * startEnterAnimation and startExitAnimation then drive four progress values (radius, centre x,
 * centre y and alpha) with animators. Each setter asks the owner to redraw, and drawCircle turns
 * the current values into a single circle. When the exit fade ends without being cancelled, the
 * owner is told the circle is finished.
 */
package com.sytadex.utils.effect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class RippleCircle {

    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    private static final Interpolator EASE_OUT_INTERPOLATOR = new EaseOutExpoInterpolator();
    public static final int SHADOW_COLOR = Color.parseColor("#33000000");

    /**
     * Stored by reference, so later changes to the caller's Rect are seen both by drawing and by
     * ensureMaxRadius.
     */
    private final RippleEffect owner;
    private final Rect bounds;
    private float centerX, centerY;
    private float touchX, touchY;
    private float maxRadius;
    /**
     * Set only when start receives a radius other than -1; ensureMaxRadius then leaves the radius
     * alone.
     */
    private boolean hasExplicitRadius;

    private boolean animating;
    /**
     * True only inside cancelAnimations, so the end callbacks that cancel() fires do not report
     * the circle finished.
     */
    private boolean cancelling;

    private float speedFactor;

    /**
     * Target of the centre drift, as an offset from the bounds centre; start sets it to 0,0, which
     * is the centre itself.
     */
    private float startX, startY;

    private float alpha = 1f;
    private float radiusProgress = 0f;
    private float centerXProgress = 0f;
    private float centerYProgress = 0f;

    private ValueAnimator alphaAnimator;
    private ValueAnimator radiusAnimator;
    private ValueAnimator centerXAnimator;
    private ValueAnimator centerYAnimator;

    /**
     * Attached only to the exit fade animator, so only the end of the fade reaches onAnimationEnd.
     */
    private final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            RippleCircle.this.onAnimationEnd();
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    public RippleCircle(RippleEffect owner, Rect bounds, float touchX, float touchY) {
        this.owner = owner;
        this.bounds = bounds;
        this.touchX = touchX;
        this.touchY = touchY;
    }

    /**
     * @param explicitMaxRadius
     *            半径
     * @param speedFactor
     *            速度
     */
    public void start(int explicitMaxRadius, float speedFactor) {
        // -1 means the radius is derived as half the bounds diagonal: bounds of 200 by 100 give
        // sqrt(100*100 + 50*50) ≈ 111.8, which reaches every corner from the centre.
        if (explicitMaxRadius != -1) {
            hasExplicitRadius = true;
            maxRadius = explicitMaxRadius;
        } else {
            float dx = bounds.width() / 2.0f;
            float dy = bounds.height() / 2.0f;
            maxRadius = (float) Math.sqrt(dx * dx + dy * dy);
        }

        startX = 0f;
        startY = 0f;

        this.speedFactor = speedFactor;

        updateCenter();
    }

    /**
     * A touch farther from the bounds centre than maxRadius is pulled in along the same angle onto
     * that circle. For example, centre (100, 50), radius 111.8 and touch (400, 50) give angle 0
     * and a centre of (211.8, 50). The locals here shadow the centre fields.
     */
    private void updateCenter() {
        float centerX = bounds.exactCenterX();
        float centerY = bounds.exactCenterY();

        float dx = touchX - centerX;
        float dy = touchY - centerY;
        if (dx * dx + dy * dy > maxRadius * maxRadius) {
            double alpha = Math.atan2(dy, dx);
            this.centerX = centerX + (float) (Math.cos(alpha) * maxRadius);
            this.centerY = (float) (Math.sin(alpha) * maxRadius) + centerY;
        } else {
            this.centerX = touchX;
            this.centerY = touchY;
        }
    }

    /**
     * Recomputes the derived radius and re-clamps the centre after the bounds change; an explicit
     * radius is kept.
     */
    public void ensureMaxRadius() {
        if (!hasExplicitRadius) {
            float dx = bounds.width() / 2.0f;
            float dy = bounds.height() / 2.0f;
            maxRadius = (float) Math.sqrt(dx * dx + dy * dy);
            updateCenter();
        }
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        invalidateOwner();
    }

    public void setRadiusProgress(float radiusProgress) {
        this.radiusProgress = radiusProgress;
        invalidateOwner();
    }

    public void setCenterXProgress(float centerXProgress) {
        this.centerXProgress = centerXProgress;
        invalidateOwner();
    }

    public void setCenterYProgress(float centerYProgress) {
        this.centerYProgress = centerYProgress;
        invalidateOwner();
    }

    public boolean draw(Canvas canvas, Paint paint) {
        return drawCircle(canvas, paint);
    }

    private boolean drawCircle(Canvas canvas, Paint paint) {
        boolean res = false;

        int paintAlpha = paint.getAlpha();
        // Rounds the paint alpha scaled by the circle alpha, so 255 at 0.5 gives 128. The paint's
        // own alpha is restored after drawing, since the Paint belongs to the caller.
        int alphaMod = (int) (paintAlpha * alpha + 0.5f);
        float radMod = maxRadius * radiusProgress;
        // Nothing is drawn, and false is returned, once alpha rounds to 0 or the radius progress
        // is 0.
        if (alphaMod > 0 && radMod > 0) {
            // Coordinates are offsets from the bounds centre; at progress 0 the circle sits at the
            // clamped touch point, and at 1 it reaches startX, startY.
            float cx = centerX - bounds.exactCenterX();
            float cy = centerY - bounds.exactCenterY();
            float sx = startX - cx;
            float sy = startY - cy;
            cx = cx + sx * centerXProgress;
            cy = cy + sy * centerYProgress;

            paint.setAlpha(alphaMod);
            canvas.drawCircle(cx, cy, radMod, paint);
            paint.setAlpha(paintAlpha);

            res = true;
        }
        return res;
    }

    /**
     * A square around startX, startY with a half-side of maxRadius + 1, in the same
     * centre-relative coordinates; a radius of 111.8 gives (-112, -112, 112, 112).
     */
    public void getDirtyBounds(Rect out) {
        int left = (int) startX;
        int top = (int) startY;
        int rad = (int) maxRadius + 1;
        out.set(left - rad, top - rad, left + rad, top + rad);
    }

    /**
     * Moves the touch point and re-clamps the centre; the progress values are kept.
     */
    public void setCenter(float x, float y) {
        touchX = x;
        touchY = y;
        updateCenter();
    }

    public void startEnterAnimation() {
        // Cancelling first lets the new animators start from the current progress instead of from
        // 0.
        cancelAnimations();

        // Duration grows with the square root of the radius: 256 px at a speed factor of 1 gives
        // 1000 * sqrt(0.25) = 500 ms.
        int radiusDuration = (int) (1000 * Math.sqrt(maxRadius / 1024f * speedFactor) + 0.5f);

        ValueAnimator rad = ValueAnimator.ofFloat(radiusProgress, 1f);
        rad.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setRadiusProgress((Float) animation.getAnimatedValue());
            }
        });
        rad.setDuration(radiusDuration);
        rad.setInterpolator(LINEAR_INTERPOLATOR);
        // 延迟 80ms
        rad.setStartDelay(80);

        ValueAnimator cenX = ValueAnimator.ofFloat(centerXProgress, 1f);
        cenX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setCenterXProgress((Float) animation.getAnimatedValue());
            }
        });
        cenX.setDuration(radiusDuration);
        cenX.setInterpolator(LINEAR_INTERPOLATOR);
        // 延迟 80ms
        cenX.setStartDelay(80);

        ValueAnimator cenY = ValueAnimator.ofFloat(centerYProgress, 1f);
        cenY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setCenterYProgress((Float) animation.getAnimatedValue());
            }
        });
        cenY.setDuration(radiusDuration);
        cenY.setInterpolator(LINEAR_INTERPOLATOR);
        // 延迟 80ms
        cenY.setStartDelay(80);

        // No end listener is added here, so the enter animation alone never finishes the circle.
        radiusAnimator = rad;
        centerXAnimator = cenX;
        centerYAnimator = cenY;

        rad.start();
        cenX.start();
        cenY.start();
    }

    public void startExitAnimation() {
        // Must run before cancelAnimations, which ends the radius animator. If the radius is still
        // growing, only the remaining distance is timed; otherwise the full radius is.
        float rad = maxRadius * radiusProgress;
        if (radiusAnimator != null && radiusAnimator.isRunning()) {
            rad = maxRadius - rad;
        } else {
            rad = maxRadius;
        }

        cancelAnimations();

        // Uses 2048 where enter uses 1024, so a remaining 512 px at a speed factor of 1 gives 500
        // ms. Alpha fades over a third of a second scaled by the current alpha, which is 333 ms
        // from 1.
        int radiusDuration = (int) (1000 * Math.sqrt(rad / 2048f * speedFactor) + 0.5f);
        int alphaDuration = (int) (1000 * alpha / 3f + 0.5f);

        animateExit(radiusDuration, alphaDuration);
    }

    /**
     * Radius and centre finish on the ease-out curve while alpha falls linearly to 0. With a 500
     * ms radius and a 333 ms fade, the circle is reported finished when the fade ends, before the
     * radius completes.
     */
    private void animateExit(int radiusDuration, int alphaDuration) {
        ValueAnimator rad = ValueAnimator.ofFloat(radiusProgress, 1f);
        rad.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setRadiusProgress((Float) animation.getAnimatedValue());
            }
        });
        rad.setDuration(radiusDuration);
        rad.setInterpolator(EASE_OUT_INTERPOLATOR);

        ValueAnimator cenX = ValueAnimator.ofFloat(centerXProgress, 1f);
        cenX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setCenterXProgress((Float) animation.getAnimatedValue());
            }
        });
        cenX.setDuration(radiusDuration);
        cenX.setInterpolator(EASE_OUT_INTERPOLATOR);

        ValueAnimator cenY = ValueAnimator.ofFloat(centerYProgress, 1f);
        cenY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setCenterYProgress((Float) animation.getAnimatedValue());
            }
        });
        cenY.setDuration(radiusDuration);
        cenY.setInterpolator(EASE_OUT_INTERPOLATOR);

        ValueAnimator a = ValueAnimator.ofFloat(alpha, 0f);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAlpha((Float) animation.getAnimatedValue());
            }
        });
        a.setDuration(alphaDuration);
        a.setInterpolator(LINEAR_INTERPOLATOR);
        a.addListener(animatorListener);

        radiusAnimator = rad;
        alphaAnimator = a;
        centerXAnimator = cenX;
        centerYAnimator = cenY;

        rad.start();
        a.start();
        cenX.start();
        cenY.start();
    }

    /**
     * The flag wraps stopAnimators because Animator.cancel() also delivers onAnimationEnd.
     */
    public void cancelAnimations() {
        cancelling = true;
        stopAnimators();
        setAnimating(false);
        cancelling = false;
    }

    public void clear() {
    }

    /**
     * Cancels and drops each animator, so the later null checks in startExitAnimation see it as
     * gone.
     */
    private void stopAnimators() {
        if (radiusAnimator != null) {
            radiusAnimator.cancel();
            radiusAnimator = null;
        }
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator = null;
        }
        if (centerXAnimator != null) {
            centerXAnimator.cancel();
            centerXAnimator = null;
        }
        if (centerYAnimator != null) {
            centerYAnimator.cancel();
            centerYAnimator = null;
        }
    }

    private void setAnimating(boolean animating) {
        this.animating = false;
    }

    /**
     * Reports completion to the owner unless the end came from cancelAnimations.
     */
    private void onAnimationEnd() {
        if (!cancelling) {
            owner.onCircleFinished(this);
        }
    }

    private void invalidateOwner() {
        owner.requestRedraw();
    }

    /**
     * Exponential ease-out: t = 0.5 gives 1 - 400^-0.7 ≈ 0.985, and t = 1 gives about 0.9998
     * rather than exactly 1.
     */
    public static final class EaseOutExpoInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float t) {
            return 1f - (float) Math.pow(400, -t * 1.4);
        }
    }

}
