/*
 * An ImageView that draws a white title centred near its bottom edge over its image. When the
 * title is wider than the background drawable, each draw shifts it one pixel and invalidates
 * again, so it moves back and forth.
 */
package com.sytadex.go.touchhelperex.themescan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sytadex.go.utils.ScreenUtils;

public class ThemeMenuCubeItem extends ImageView {
    private final static float TITLE_BOTTOM_MARGIN = ScreenUtils.dipToPx(7);
    private Paint titlePaint;
    private String title = "";
    private float titleWidth;
    private float scrollStep = 1;

    private boolean titleTooWide;

    private int scrollOffset = 0;

    public ThemeMenuCubeItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    private void initPaint() {
        titlePaint = new Paint();
        titlePaint.setTextSize(ScreenUtils.dipToPx(13));
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(Color.WHITE);
    }

    public void setTitle(int textResId) {
        title = getContext().getString(textResId);

        titleWidth = titlePaint.measureText(title);

        // Needs a background already set, since its intrinsic width decides whether the title
        // scrolls.
        titleTooWide = titleWidth > getBackground().getIntrinsicWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float x = (getWidth() - titleWidth) / 2 + scrollOffset;
        float y = getHeight() - TITLE_BOTTOM_MARGIN;
        canvas.drawText(title, x, y, titlePaint);

        // a title wider than the background moves back and forth
        if(titleTooWide) {
            // The step reverses once the offset passes half the title width either way; a 120 px
            // title swings between about -60 and +60 px of its centred position.
            if(scrollOffset < -(titleWidth / 2) || scrollOffset > titleWidth / 2) {
                scrollStep = -scrollStep;
            }

            scrollOffset += scrollStep;
            invalidate();
        }
    }

}
