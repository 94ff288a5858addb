/*
 * Draws one forecast day as a vertical stack of a label, an icon and two text lines, each centered
 * horizontally, and plays an overshooting scale-in animation. A WeeklyWeatherView owns six of
 * these. WeatherView fills them through clear followed by setData, and its applyTheme later
 * changes their colors, icon and typeface. The text size starts at 24sp and fitTextSize shrinks it
 * until the label fits the static WeeklyWeatherView.dayWidth, so that width must be set before
 * sizes are fitted. onDraw advances a ProgressTimer on every frame and keeps invalidating until
 * the timer's progress reaches 1.
 */
package com.sytadex.go.toucher.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.utils.ProgressTimer;

public class OneDayItemView extends ImageView {

    private String label;
    private String topText;
    private String bottomText;
    private Drawable icon;

    private Paint topPaint = new Paint();
    private Paint bottomPaint = new Paint();
    private Paint labelPaint = new Paint();
    private Paint topOutlinePaint = new Paint();
    private Paint bottomOutlinePaint = new Paint();
    private Paint labelOutlinePaint = new Paint();

    /**
     * Icon edge length in pixels, 35dp; the icon bounds are reset from it whenever the icon or the
     * sizes change.
     */
    private int iconSize;
    private float textSize;
    /**
     * Gap between the stacked rows; drawContent may halve it and keeps the halved value until
     * updateSizes sets it again.
     */
    private float spacing;

    private boolean hasOutline;

    int viewWidth;
    int viewHeight;

    /**
     * These three colors mirror what the paints hold, so setColors can skip a paint whose color is
     * unchanged; they start equal to the colors set in init.
     */
    private int labelColor = Color.WHITE;
    private int bottomColor = 0xff15d5dc;
    private int topColor = 0xffeca22c;
    ProgressTimer animator;
    private OvershootInterpolator interpolator;

    /**
     * Scale pivot for the entry animation, one pixel in from the top-left corner, so the item
     * grows out of that corner.
     */
    int pivotX = 1;
    int pivotY = 1;
    /**
     * Receives the delayed message posted by startAnimation.
     */
    private Handler handler = new OneDayItemHandler(this);

    public OneDayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OneDayItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        labelPaint.setColor(Color.WHITE);
        topPaint.setColor(0xffeca22c);
        bottomPaint.setColor(0xff15d5dc);

        labelPaint.setAntiAlias(true);
        topPaint.setAntiAlias(true);
        bottomPaint.setAntiAlias(true);

        // Fits the text size before the animator exists; label is still null here, so the unshrunk
        // 24sp size is used.
        updateSizes();

        animator = new ProgressTimer();
        // The scale-in lasts 400 ms.
        animator.setDuration(400);

        interpolator = new OvershootInterpolator();
    }

    public void updateSizes() {
        iconSize = (int) SuspendedContainer.dpToPx(35);
        // Truncated to whole pixels before being stored in the float field.
        spacing = (int) SuspendedContainer.spToPx(7);
        textSize = fitTextSize(SuspendedContainer.spToPx(24));
        applyTextSize(textSize);
        if (icon != null) {
            icon.setBounds(0, 0, iconSize, iconSize);
        }
    }

    private void applyTextSize(float textSize) {
        labelPaint.setTextSize(textSize);
        topPaint.setTextSize(textSize);
        bottomPaint.setTextSize(textSize);
    }

    /**
     * Shrinks a starting size in 2px steps while the label is wider than
     * WeeklyWeatherView.dayWidth; a null label returns the size unchanged. The paint is set one
     * step behind the counter, so after any shrinking the result is 2px below the last size
     * measured. For example, starting at 48, if 48 and 46 are too wide but 44 fits, the measures
     * run at 48, 48, 46 and then 44, and the method returns 42.
     */
    private float fitTextSize(float labelTextSize) {
    	if(label != null) {
    		labelPaint.setTextSize(labelTextSize);
            // Each pass measures with the size set by the previous pass, not the size just
            // computed.
            while (labelPaint.measureText(label) > WeeklyWeatherView.dayWidth) {
            	labelPaint.setTextSize(labelTextSize);
            	labelTextSize -= 2f;
            }	
    	}
    	return labelTextSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        animator.advance();

        float scaleProgress = animator.getProgress();

        // Once the animation is done, content is drawn unscaled and no further redraw is
        // requested.
        if (scaleProgress >= 1) {
            drawContent(canvas);
        } else {
            int save = canvas.save();

            // The overshoot interpolator passes slightly beyond 1 before settling, so the item
            // briefly grows past full size.
            float scale = interpolator.getInterpolation(scaleProgress);
            canvas.scale(scale, scale, pivotX, pivotY);
            drawContent(canvas);

            canvas.restoreToCount(save);
            // Requests the next frame so the timer keeps advancing until progress reaches 1.
            invalidate();
        }

    }

    private void drawContent(Canvas canvas) {

        // Assumes label, topText and bottomText are set; clear() leaves icon null, so it is
        // skipped until setData or setIcon restores it.
        canvas.drawText(label, (getWidth() - labelPaint.measureText(label)) / 2,
                textSize + WeatherView.padding, labelPaint);

        if (hasOutline) {
            canvas.drawText(label,
                    (getWidth() - labelOutlinePaint.measureText(label)) / 2,
                    textSize + WeatherView.padding, labelOutlinePaint);
        }

        // If the icon, three spacings and three text line heights exceed the view height less the
        // padding, spacing is halved; the halved value is stored, so each later draw halves it
        // again while the stack still does not fit.
        if (iconSize + spacing * 3 + (labelPaint.descent() - labelPaint.ascent()) * 3 > getHeight() - WeatherView.padding) {
            spacing = spacing / 2;
        }

        canvas.save();
        // Centers the icon horizontally and puts its top one spacing below the label's baseline.
        canvas.translate((getWidth() - iconSize) / 2, textSize + spacing
                + WeatherView.padding);
        if (icon != null) {
            icon.draw(canvas);
        }
        canvas.restore();

        // Baselines step down by one text size plus one spacing per row, with the icon height
        // added below the icon: the top text sits at 2*textSize + 2*spacing + iconSize + padding.
        canvas.drawText(topText, (getWidth() - topPaint.measureText(topText)) / 2,
                textSize * 2 + spacing * 2 + iconSize + WeatherView.padding, topPaint);

        canvas.drawText(bottomText, (getWidth() - bottomPaint.measureText(bottomText)) / 2,
                textSize * 3 + spacing * 3 + iconSize + WeatherView.padding, bottomPaint);

        if (hasOutline) {
            canvas.drawText(topText,
                    (getWidth() - topOutlinePaint.measureText(topText)) / 2, textSize
                            * 2 + spacing * 2 + iconSize + WeatherView.padding,
                    topOutlinePaint);

            canvas.drawText(bottomText,
                    (getWidth() - bottomOutlinePaint.measureText(bottomText)) / 2,
                    textSize * 3 + spacing * 3 + iconSize + WeatherView.padding,
                    bottomOutlinePaint);
        }

    }

    /**
     * Drops any pending start before queuing a new one, so repeated calls leave only the latest
     * delay in effect.
     */
    public void startAnimation(long delay) {
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, delay);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Stores the laid-out size; drawing itself reads getWidth and getHeight directly.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    public void setData(String label, Drawable icon, String topText,
                        String bottomText) {
        this.icon = icon;
        if (this.icon != null) {
            this.icon.setBounds(0, 0, iconSize, iconSize);
        }
        this.label = label;
        this.topText = topText;
        this.bottomText = bottomText;
        // The text size is refitted because the new label may be wider or narrower than the
        // previous one.
        textSize = fitTextSize(SuspendedContainer.spToPx(24));
        applyTextSize(textSize);
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        if (this.icon != null) {
            this.icon.setBounds(0, 0, iconSize, iconSize);
        }
    }

    /**
     * Empty strings rather than null keep drawContent's drawText and measureText calls working on
     * a cleared item.
     */
    public void clear() {
        label = "";
        topText = "";
        bottomText = "";
        icon = null;
    }

    /**
     * The argument order is bottom, top, label; WeatherView passes the theme's low, high and label
     * colors in that order.
     */
    public void setColors(int bottomTextColor, int topTextColor, int labelTextColor) {
        if(this.bottomColor != bottomTextColor){
            this.bottomColor = bottomTextColor;
            bottomPaint.setColor(bottomTextColor);
        }
        if(this.topColor != topTextColor){
            this.topColor = topTextColor;
            topPaint.setColor(topTextColor);
        }
        if(this.labelColor != labelTextColor){
            this.labelColor = labelTextColor;
            labelPaint.setColor(labelTextColor);
        }
    }

	public void setTypeface(Typeface typeface) {
		bottomPaint.setTypeface(typeface);
        topPaint.setTypeface(typeface);
        labelPaint.setTypeface(typeface);
        
        // A new typeface changes glyph widths, so the label is refitted from 24sp.
        textSize = fitTextSize(SuspendedContainer.spToPx(24));
        applyTextSize(textSize);
	}

}
