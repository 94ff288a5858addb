package com.sytadex.utils.components;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Minimal scroller with two modes: 0 eases from start to final over a fixed duration, 1
 * (FLING_MODE) decelerates from a starting speed.
 */
public class Scroller  {
    private int mode;

    private int startX;
    private int startY;
    private int finalX;
    private int finalY;

    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    private int currX;
    private int currY;
    private long startTime;
    private int duration;
    private float durationReciprocal;
    private float deltaX;
    private float deltaY;
    private boolean finished;
    private Interpolator interpolator;

    private final float deceleration;

    private float velocity; 

    private float dirX = 0.0f;
    private float dirY = 1.0f; 

    private float viscousFactor; 
    private float viscousNormalize; 

    public Scroller(Context context) {
        this(context, null);
    }

    public Scroller(Context context, Interpolator interpolator) {
        finished = true;
        this.interpolator = interpolator;
        final float density = context.getResources().getDisplayMetrics().density;
        // Deceleration in pixels per second squared: density times 160 times 386.0878 times the
        // platform scroll friction, scaled by 0.3.
        deceleration = density * 160.0f
                * 386.0878f
                * ViewConfiguration.getScrollFriction()
                * 0.3f;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final int getCurrX() {
        return currX;
    }

    public final int getCurrY() {
        return currY;
    }

    public final int getFinalY() {
        return finalY;
    }

    /**
     * Returns true while moving and once more on the frame that snaps to the final position; false
     * after that.
     */
    public boolean computeScrollOffset() {
        if (finished) {
            return false;
        }

        // Time since start; once it reaches duration the position jumps to finalX and finalY.
        int timePassed = (int)(AnimationUtils.currentAnimationTimeMillis() - startTime);

        if (timePassed < duration) {
            switch (mode) {
            case 0:
                float sc;
                float x = timePassed * durationReciprocal;

                if (interpolator == null)
                    sc = viscousFluid(x); 
                else
                    sc = interpolator.getInterpolation(x);

                currX = startX + Math.round(sc * deltaX);
                currY = startY + Math.round(sc * deltaY);
                break;
            case 1:
                float t = timePassed / 1000.0f;
                float distance;
                final float v = velocity;

                // Constant deceleration: d = v t minus a t squared over 2, then split along the
                // fling direction and clamped to the bounds.
                distance = (v * t) - (deceleration * t * t / 2.0f); 

                currX = startX + Math.round(distance * dirX);
                currX = Math.min(currX, maxX);
                currX = Math.max(currX, minX);

                currY = startY + Math.round(distance * dirY);
                currY = Math.min(currY, maxY);
                currY = Math.max(currY, minY);
                break;
            }
        } else {
            currX = finalX;
            currY = finalY;
            finished = true;
        }
        return true;
    }

    public void startScroll(int startX, int startY, int dx, int dy) {
        startScroll(startX, startY, dx, dy, 250);
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mode = 0;
        finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        finalX = startX + dx;
        finalY = startY + dy;
        deltaX = dx;
        deltaY = dy;
        // A duration of 0 gives an infinite reciprocal, but computeScrollOffset finishes
        // immediately since elapsed is not less than 0.
        durationReciprocal = 1.0f / (float) this.duration;
        viscousFactor = 8.0f;
        viscousNormalize = 1.0f;
        // Reset to 1 first so viscousFluid(1) is measured unscaled; its reciprocal then makes the
        // curve end exactly at 1.
        viscousNormalize = 1.0f / viscousFluid(1.0f);
    }

    /**
     * Start scrolling based on a fling gesture. The distance travelled will
     * depend on the initial velocity of the fling.
     *
     * @param startX Starting point of the scroll (X)
     * @param startY Starting point of the scroll (Y)
     * @param velocityX Initial velocity of the fling (X) measured in pixels per
     *            second.
     * @param velocityY Initial velocity of the fling (Y) measured in pixels per
     *            second
     * @param minX Minimum X value. The scroller will not scroll past this
     *            point.
     * @param maxX Maximum X value. The scroller will not scroll past this
     *            point.
     * @param minY Minimum Y value. The scroller will not scroll past this
     *            point.
     * @param maxY Maximum Y value. The scroller will not scroll past this
     *            point.
     */
    public void fling(int startX, int startY, int velocityX, int velocityY,
            int minX, int maxX, int minY, int maxY) {
        mode = FLING_MODE;
        finished = false;

        // Speed along the fling direction; duration is the time to decelerate to rest, v divided
        // by a.
        float velocity = (float) Math.hypot(velocityX, velocityY);

        this.velocity = velocity;
        duration = (int) (1000 * velocity / deceleration);
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;

        // Zero velocity would divide by zero, so direction defaults to 1 and distance stays 0.
        float coeffX = velocity == 0 ? 1.0f : velocityX / velocity;
        float coeffY = velocity == 0 ? 1.0f : velocityY / velocity;

        // Stopping distance v squared over 2a, the point where the deceleration curve stops.
        int totalDistance =
                (int) (velocity * velocity / (2 * deceleration));

        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;

        dirX = coeffX;
        dirY = coeffY;

        finalX = startX + Math.round(totalDistance * coeffX);
        // Pin to minX <= finalX <= maxX
        finalX = Math.min(finalX, this.maxX);
        finalX = Math.max(finalX, this.minX);

        finalY = startY + Math.round(totalDistance * coeffY);
        // Pin to minY <= finalY <= maxY
        finalY = Math.min(finalY, this.maxY);
        finalY = Math.max(finalY, this.minY);
    }

    static final int FLING_MODE = 1;

    /**
     * Ease curve: exponential approach below x equals 1 after scaling by viscousFactor, then
     * exponential decay toward 1 starting from 1/e.
     */
    private float viscousFluid(float x)
    {
        float result;
        x *= viscousFactor;
        if (x < 1.0f) {
            result = x - (1.0f - (float)Math.exp(-x));
        } else {
            float start = 0.36787944117f;   // 1/e == exp(-1)
            result = 1.0f - (float)Math.exp(1.0f - x);
            result = start + result * (1.0f - start);
        }
        result *= viscousNormalize;
        return result;
    }

    public void abortAnimation() {
        currX = finalX;
        currY = finalY;
        finished = true;
    }
}
