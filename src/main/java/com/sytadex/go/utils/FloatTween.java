/*
 * Holds a float that update() moves from startValue toward endValue over duration milliseconds
 * after an initial delay, shaped by the interpolator, and getValue() reads the result. update()
 * returns false once finished, so a caller can poll it each frame and stop.
 */
package com.sytadex.go.utils;

import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class FloatTween {
    private float startValue;
    private float endValue;
    private long startTime;
    private long duration;

    private long delay = 0;

    private boolean finished = true;

    private boolean reverse = true;

    private Interpolator interpolator;

    private float value;

    public FloatTween(float value) {
        super();
        this.interpolator = new LinearInterpolator();
        this.value = value;
        this.endValue = value;
        this.startValue = value;
    }

    public boolean update() {
        if (finished) return false;

        long currTime = AnimationUtils.currentAnimationTimeMillis();

        // A startTime of -1 means not yet started, so the first update stamps the current
        // animation clock.
        if (startTime == -1) {
            startTime = currTime;
        }

        long nowTime = currTime - startTime;
        // delay
        if (nowTime < delay) {
            return true;
        }

        // With delay 200, duration 1000, and 700 ms since start: (700-200)/1000 = 0.5, and linear
        // interpolation from 0 to 100 gives 50.
        float time = ((float) (currTime - startTime - delay)) / duration;
        // Clamping to 1 makes the final update land exactly on endValue and marks the tween
        // finished.
        if (time > 1) {
            finished = true;
            time = 1;
        }
        float differece = endValue - startValue;
        float vel = interpolator.getInterpolation(time);
        value = startValue + vel * differece;

        return true;
    }

    public float getValue() {
        if (finished) {
            if (reverse) {
                return this.value;
            } else {
                return startValue;
            }
        } else {
            return value;
        }
    }

    public void setValue(float in) {
        this.value = in;
    }

    public void setEndValue(float val) {
        this.endValue = val;
    }

    public boolean isFinished() {
        return finished;
    }

}
