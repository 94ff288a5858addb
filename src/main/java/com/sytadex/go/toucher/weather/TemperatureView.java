/*
 * Shows the current temperature as one large line of text that scales in with an overshoot when
 * its animation starts. The caller's requested size is kept in baseTextSize and refitted on each
 * setText, setTextSize or setTypeface call, so the shown size always comes from the latest text
 * and typeface. dispatchDraw advances a ProgressTimer and redraws until its progress reaches 1;
 * restartAnimation resets that timer.
 */
package com.sytadex.go.toucher.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;

import com.sytadex.go.toucher.titlecontainer.SimpleTextView;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.go.utils.ProgressTimer;

public class TemperatureView extends SimpleTextView {

    /**
     * The size most recently requested through setTextSize, before fitting; it is the starting
     * point for every refit.
     */
    private float baseTextSize;
    private ProgressTimer animator;
    private OvershootInterpolator interpolator;
    private Handler handler = new TemperatureHandler(this);

    public TemperatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimation();
    }

    public TemperatureView(Context context) {
        super(context);
        initAnimation();
    }

    private void initAnimation() {
        animator = new ProgressTimer();
        animator.setDuration(400);
        interpolator = new OvershootInterpolator();
    }

    /**
     * Clears any pending start message and posts a new one after the given delay in milliseconds.
     */
    public void startAnimation(long delay) {
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, delay);
    }

    /**
     * Resets the timer so the next draw starts from zero scale.
     */
    final void restartAnimation() {
        animator.reset();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        animator.advance();

        float scaleProgress = animator.getProgress();

        // The canvas is shifted by (padding, 72dp), and drawContent also draws at (padding, 72dp),
        // so the baseline ends up at (2*padding, 144dp) within the view.
        canvas.translate(WeatherView.padding, SuspendedContainer.dpToPx(72));

        if (scaleProgress >= 1) {
            drawContent(canvas);
        } else {
            int save = canvas.save();

            float scale = interpolator.getInterpolation(scaleProgress);
            // Scales about half the text width and one text height, measured against the canvas
            // after the translation.
            canvas.scale(scale, scale,
                    textPaint.measureText(text) / 2, textPaint.getTextSize());
            drawContent(canvas);

            canvas.restoreToCount(save);
            invalidate();
        }
    }

    private void drawContent(Canvas canvas) {

        // The outline is drawn before the fill, so the fill paints over it.
        if (hasOutline && text != null && outlinePaint != null) {
            canvas.drawText(text, WeatherView.padding, SuspendedContainer.dpToPx(72), outlinePaint);
        }

        if (text != null && textPaint != null) {
            canvas.drawText(text, WeatherView.padding, SuspendedContainer.dpToPx(72), textPaint);
        }

    }

    @Override
    public void setTextSize(float textSizePx) {
        baseTextSize = textSizePx;
        super.setTextSize(fitTextSize(textSizePx));
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // Refits from the base size so a longer or shorter reading gets a matching size.
        setTextSize(baseTextSize);
    }

    private float fitTextSize(float textSize) {
        if(text != null) {
            textPaint.setTextSize(textSize);

            String string = text;

            // On screens with density up to 1.5, a reading of two characters or fewer is measured
            // with an extra "8", so short readings are sized as if one digit wider.
            if (ScreenUtils.density <= 1.5f && string.length() <= 2) {
                string += "8";
            }

            // The fitting limit is half the screen width minus the padding; as in the day item,
            // the paint lags one 2px step behind the returned size.
            while (textPaint.measureText(string) > (SuspendedContainer.getScreenWidth() / 2 - WeatherView.padding)) {
            	textPaint.setTextSize(textSize);
                textSize -= 2f;
            }
        }
        return textSize;
    }

    @Override
    public void setTypeface(Typeface typeface) {
        super.setTypeface(typeface);
        setTextSize(baseTextSize);
    }
}
