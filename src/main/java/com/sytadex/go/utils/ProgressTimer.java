package com.sytadex.go.utils;

/**
 * Accumulates wall-clock time between advance() calls and reports it as a fraction of duration.
 */
public class ProgressTimer {

    private long currentTime;
    private long lastTime;
    private float elapsed;
    private float lastDelta;
    private long duration;

    private void stampCurrentTime() {
        currentTime = System.currentTimeMillis();
    }

    private void stampLastTime() {
        lastTime = currentTime;
    }

    /**
     * Call before the first advance(), otherwise the first delta is measured from time 0.
     */
    public void reset() {
        stampCurrentTime();
        lastTime = currentTime;
        elapsed = 0;
        lastDelta = 0;
    }

    public void advance() {
        accumulate();
    }

    private void accumulate() {
        stampCurrentTime();
        // Wall-clock delta, so a change to the system clock can make it jump or go negative.
        lastDelta = currentTime - lastTime;
        elapsed += lastDelta;
        stampLastTime();
    }

    /**
     * sets the duration of the sequence
     *
     * @param duration duration in milliseconds
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * @return the elapsed time as a fraction of the duration, or 0 if no duration is set
     */
    public float getProgress() {
        return duration > 0 ? elapsed / duration : 0;
    }

    public float getProgressFrom(long startAt) {
        // startAt is in milliseconds, e.g. elapsed 1500, startAt 500, duration 2000 gives 0.5.
        return (duration > 0) ? (elapsed - startAt) / duration : 0;
    }
}
