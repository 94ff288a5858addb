/*
 * Full-screen ViewGroup overlay that draws an animated tutorial over the floating panel. It dims
 * the screen and centres a swipe hint image with its caption in the panel. Two rounded bitmaps,
 * XOR-blended, mark the seconds area and the date area, and lines, dots and text point at them.
 * Every position is an offset from originX/originY, which start centred on screen and are replaced
 * by setOrigin. layoutViews places the single OK button and rebuilds the StaticLayouts for the
 * landscape or portrait branch, which onDraw then draws. An 800 ms ProgressTimer drives the
 * animation: onDraw advances it and keeps invalidating until progress reaches 1, and only from
 * then does an OK click send message 406.
 */
package com.sytadex.go.touchhelperex.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.utils.AndroidUtils;
import com.sytadex.go.utils.ProgressTimer;
import com.sytadex.go.utils.ScreenUtils;

public class FullScreenGuideView extends ViewGroup implements View.OnClickListener {

    /**
     * Top-left corner of the panel in this view's pixels; the drawing and the button placement are
     * all computed relative to these two values.
     */
    private int originX;
    private int originY;
    private Paint bitmapPaint;
    private Drawable swipeDrawable;
    private Button okButton;
    private Bitmap secondsBitmap;
    private Bitmap dateBitmap;
    /**
     * With XOR, where an opaque bitmap overlaps the opaque dim fill both are cleared, so the
     * rounded rectangles become transparent cut-outs in the overlay.
     */
    private PorterDuffXfermode xferMode;
    private TextPaint textPaint;
    private Paint strokePaint;
    private String swipeText;
    private String clockText;
    private String messageText;
    private StaticLayout clockLayout;
    private StaticLayout messageLayout;
    /**
     * clockLayout and messageLayoutRight are built only in landscape and messageLayout only in
     * portrait; onDraw picks its branch by the same width-versus-height test, so it only reads the
     * ones that branch built.
     */
    private StaticLayout messageLayoutRight;
    private RectF dotRect;
    private RectF smallDotRect;
    private ProgressTimer progressAnimator;

    /**
     * The paints and the XOR mode are created before initViews because initViews configures them
     * and assigns the mode to bitmapPaint.
     */
    public FullScreenGuideView(Context context) {
        super(context);
        bitmapPaint = new Paint();
        strokePaint = new Paint();
        textPaint = new TextPaint();
        xferMode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
        initViews();
    }

    //init all views and sizes
    @SuppressWarnings("deprecation")
    private void initViews(){
        //swipe hint drawable
        swipeDrawable = getResources().getDrawable(R.drawable.guide_swipe_to_change);
        // A Drawable draws inside its bounds, which are empty by default; without this setBounds
        // call the swipe hint would draw nothing.
        swipeDrawable.setBounds(0, 0, swipeDrawable.getIntrinsicWidth(), swipeDrawable.getIntrinsicHeight());

        //ok button
        okButton = new Button(getContext());
        // The cast requires the selector resource to inflate to a StateListDrawable; any other
        // drawable type there throws ClassCastException.
        StateListDrawable background = (StateListDrawable)getResources().getDrawable(R.drawable.guide_ok_button_selector);
        okButton.setBackgroundDrawable(background);
        okButton.setText(R.string.ok);
        okButton.setTextColor(Color.WHITE);
        okButton.setOnClickListener(this);
        // The button is this ViewGroup's only child; onLayout does not measure it but places it
        // directly through layoutViews.
        this.addView(okButton);

        //seconds dot bitmap
        buildSecondsBitmap();
        //date text dot bitmap
        buildDateBitmap();
        //for set PorterDuffXfermode.XOR
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setXfermode(xferMode);

        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(SuspendedContainer.scaleMainHeightByDensity(36.0f));
        // Low densities get a smaller text size; at density 1.0 or less the density term becomes
        // 0, leaving scaleMainHeightByDensity(20). At 1.5 it is
        // 1.5*scaleMainHeightByDensity(5)+scaleMainHeightByDensity(20).
        if(ScreenUtils.density <= 1.5f){
            textPaint.setTextSize((ScreenUtils.density <= 1.0f ? 0.0f : ScreenUtils.density) * SuspendedContainer.scaleMainHeightByDensity(5.0f) + SuspendedContainer.scaleMainHeightByDensity(20f));
        }
        // In portrait the hint text starts fully transparent so that drawClockHint can fade it in;
        // in landscape it stays opaque from the first frame.
        if(ScreenUtils.screenWidth < ScreenUtils.screenHeight){
            textPaint.setAlpha(0);
        }

        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0xB8B2BDC6);
        strokePaint.setStrokeWidth(ScreenUtils.dipToPx(2.0f));

        // Centres the panel on screen until setOrigin supplies a real position, e.g. a 1080 screen
        // with a 720 main width gives originX 180.
        originX = (ScreenUtils.getScreenWidth() - SuspendedContainer.getMainWidth())/2;
        originY = (ScreenUtils.getScreenHeight() - SuspendedContainer.getPannelHeight())/2;

        swipeText = getResources().getString(R.string.guide_swipe_to_change);
        clockText = getResources().getString(R.string.guide_clock);
        messageText = getResources().getString(R.string.guide_msg);

        dotRect = new RectF(0, 0, ScreenUtils.dipToPx(10.0f), ScreenUtils.dipToPx(10.0f));
        smallDotRect = new RectF(0, 0, ScreenUtils.dipToPx(6.0f), ScreenUtils.dipToPx(6.0f));

        progressAnimator = new ProgressTimer();
        // The timer is reset and given an 800 ms duration; onDraw's advance/getProgress calls then
        // map elapsed time onto progress 0..1.
        progressAnimator.reset();
        progressAnimator.setDuration(800L);

        // ViewGroups skip onDraw by default; without this call none of the overlay would be
        // painted.
        setWillNotDraw(false);
    }

    //set the origin point of the panel and relayout
    public void setOrigin(int left,int top){
        originX = left;
        originY = top;
        layoutViews();
    }

    /**
     * Builds, once, a black rounded bar whose height and text size are both titleWidth/8 and whose
     * width is the measured current time plus "s". With a title width of 480 the bar is 60 high
     * with corner radius 30, so its ends are semicircles. Integer division truncates odd sizes.
     */
    private void buildSecondsBitmap(){
        if(secondsBitmap == null){
            Paint strokeTextPaint = new Paint();
            strokeTextPaint.setAntiAlias(true);
            strokeTextPaint.setTextSize(SuspendedContainer.getTittleWidth() / 8);
            strokeTextPaint.setColor(Color.BLACK);

            int textWidth = (int)strokeTextPaint.measureText(AndroidUtils.getCurrentTime(getContext()) + "s");
            secondsBitmap = Bitmap.createBitmap(textWidth, SuspendedContainer.getTittleWidth() / 8,
                    Bitmap.Config.ARGB_8888);

            Canvas dotCanvas = new Canvas(secondsBitmap);
            RectF roundRect = new RectF(0, 0, textWidth, SuspendedContainer.getTittleWidth() / 8);
            dotCanvas.drawRoundRect(roundRect, SuspendedContainer.getTittleWidth() / 16,
                    SuspendedContainer.getTittleWidth() / 16, strokeTextPaint);
        }
    }

    /**
     * Builds, once, a black rounded bar titleWidth/10 high with radius titleWidth/20. Its width is
     * the width of "88" at text size titleWidth/24 plus titleWidth/8*3. For a title width of 480
     * that is 48 high, radius 24, and "88"-at-20px plus 180 wide (480/8 = 60, times 3).
     */
    private void buildDateBitmap(){
        if(dateBitmap == null){
            Paint strokeTextPaint = new Paint();
            strokeTextPaint.setAntiAlias(true);
            strokeTextPaint.setTextSize(SuspendedContainer.getTittleWidth() / 24);
            strokeTextPaint.setColor(Color.BLACK);

            int textWidth = (int)strokeTextPaint.measureText("88") + SuspendedContainer.getTittleWidth() / 8 * 3;
            dateBitmap = Bitmap.createBitmap(textWidth, SuspendedContainer.getTittleWidth() / 10,
                    Bitmap.Config.ARGB_8888);

            Canvas dotCanvas = new Canvas(dateBitmap);
            RectF roundRect = new RectF(0, 0, textWidth, SuspendedContainer.getTittleWidth() / 10);
            dotCanvas.drawRoundRect(roundRect, SuspendedContainer.getTittleWidth() / 20,
                    SuspendedContainer.getTittleWidth() / 20, strokeTextPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Advances the timer before reading it, so each frame sees the time elapsed since the
        // previous one.
        progressAnimator.advance();
        float progress = progressAnimator.getProgress();
        canvas.drawColor(0xE529393A);
        canvas.save();
        // Centres the swipe drawable horizontally in the main width and vertically in the panel
        // height minus the background's top padding.
        canvas.translate(originX + (SuspendedContainer.getMainWidth() - swipeDrawable.getIntrinsicWidth()) / 2,
                originY + (SuspendedContainer.getPannelHeight() - SuspendedContainer.backgroundPadding.top - swipeDrawable.getIntrinsicHeight()) / 2);
        swipeDrawable.draw(canvas);
        canvas.restore();

        // The caption's baseline sits one text size below the bottom of the swipe drawable, which
        // is the vertical centre plus half the drawable's height.
        canvas.drawText(swipeText, originX + (SuspendedContainer.getMainWidth() - textPaint.measureText(swipeText)) / 2,
                originY + (SuspendedContainer.getPannelHeight() - SuspendedContainer.backgroundPadding.top + swipeDrawable.getIntrinsicHeight()) / 2
                        + textPaint.getTextSize(), textPaint);

        // Translations accumulate inside this save/restore: the seconds bar sits titleWidth/15
        // below the origin, then the date bar is right-aligned to the main width and titleWidth/46
        // lower still.
        canvas.save();
        canvas.translate(originX, originY + SuspendedContainer.getTittleWidth() / 15);
        canvas.drawBitmap(secondsBitmap, 0, 0, bitmapPaint);

        canvas.translate(SuspendedContainer.getMainWidth() - dateBitmap.getWidth(), SuspendedContainer.getTittleWidth() / 46);
        canvas.drawBitmap(dateBitmap, 0, 0, bitmapPaint);
        canvas.restore();
        // Once the animation is done the text is forced fully opaque, whatever alpha the portrait
        // fade left behind.
        if(progress >= 1.0f){
            textPaint.setAlpha(255);
        }
        // In landscape the clock text is right-aligned to the seconds bar's right edge. If that
        // would start left of 0 it is pinned 5 dp from the edge and dropped only a third of a text
        // size. For example, originX 100, bar 200 and text 350 give -50, so the 5 dp case applies.
        if(ScreenUtils.screenWidth > ScreenUtils.screenHeight){
            canvas.save();
            float clockTranslateX = originX + secondsBitmap.getWidth() - textPaint.measureText(clockText);
            if(clockTranslateX < 0.0f){
                clockTranslateX = ScreenUtils.dipToPx(5.0f);
            }
            canvas.translate(clockTranslateX, clockTranslateX == ScreenUtils.dipToPx(5.0f) ? textPaint.getTextSize() / 3 : textPaint.getTextSize());
            clockLayout.draw(canvas);
            // Cancels clockTranslateX and moves to the date bar's left edge at the same height,
            // where the right-hand message layout begins.
            canvas.translate(-clockTranslateX + originX + (SuspendedContainer.getMainWidth() - dateBitmap.getWidth()), 0);
            messageLayoutRight.draw(canvas);
            canvas.restore();
        }else {
            drawClockHint(canvas);
            drawMessageHint(canvas);
        }

        // Keeps requesting frames until the timer reaches 1; after that the overlay stays static
        // until something else invalidates it.
        if(progress < 1.0f){
            invalidate();
        }
    }

    /**
     * For the first 70% of progress the line grows upward from the seconds bar to
     * scaleMainHeight(123): at progress 0.35 it is half that length. After 0.7 the dot appears and
     * the text alpha rises over the remaining 0.3: at 0.85 alpha is 0.5, giving 127. The text is
     * placed above the dot by the stroke paint's text size.
     */
    private void drawClockHint(Canvas canvas){
        float progress = progressAnimator.getProgress();
        float progressAnimLine = progress / 0.7f > 1 ? 1 : progress / 0.7f;
        float translateY = originY + SuspendedContainer.getTittleWidth() / 15;
        //draw stroke line for seconds hint line
        canvas.drawLine(originX + secondsBitmap.getWidth() / 2,
                translateY - progressAnimLine * SuspendedContainer.scaleMainHeight(123),
                originX + secondsBitmap.getWidth() / 2, translateY,
                strokePaint);

        if(progress > 0.7f){
            float alpha = (progress - 0.7f) / 0.3f > 1 ? 1 : (progress - 0.7f) / 0.3f;
            textPaint.setAlpha((int)(255*alpha));
            canvas.save();
            canvas.translate(originX + secondsBitmap.getWidth() / 2 - dotRect.width() / 2,
                    originY + SuspendedContainer.getTittleWidth() / 15 - SuspendedContainer.scaleMainHeight(123) - dotRect.height());
            //draw stroke dot for seconds hint line
            canvas.drawRoundRect(dotRect, dotRect.width()/2, dotRect.height()/2, strokePaint);
            canvas.restore();
        }
        //draw seconds hint description
        canvas.drawText(clockText, SuspendedContainer.getTittleWidth() / 12,
                originY + SuspendedContainer.getTittleWidth() / 15 - SuspendedContainer.scaleMainHeight(123) - dotRect.height() - strokePaint.getTextSize(),
                textPaint);
    }

    /**
     * Same animation for the date bar: a line up to scaleMainHeight(55) above it, then a smaller
     * dot. messageLayout was built with textPaint, so it is drawn with the alpha drawClockHint
     * just set; that is why the clock hint must be drawn first. The text block starts just left of
     * screen centre and is lifted by its line count times the line height so it ends above the
     * dot.
     */
    private void drawMessageHint(Canvas canvas){
        float progress = progressAnimator.getProgress();
        float progressAnimLine = progress / 0.7f > 1 ? 1 : progress / 0.7f;
        float translateY = originY + SuspendedContainer.getTittleWidth() / 15 + SuspendedContainer.getTittleWidth() / 46;
        //draw stroke line for message hint line
        canvas.drawLine(originX + SuspendedContainer.getMainWidth() - dateBitmap.getWidth() / 2, translateY -
                progressAnimLine * SuspendedContainer.scaleMainHeight(55), originX + SuspendedContainer.getMainWidth() - dateBitmap.getWidth() / 2, translateY, strokePaint);

        if(progress > 0.7f){
            canvas.save();
            canvas.translate(originX + SuspendedContainer.getMainWidth() - dateBitmap.getWidth() / 2 - smallDotRect.width() / 2,
                    originY + SuspendedContainer.getTittleWidth() / 15 + SuspendedContainer.getTittleWidth() / 46 - SuspendedContainer.scaleMainHeight(55) - smallDotRect.height());
            //draw stroke dot for message hint line
            canvas.drawRoundRect(smallDotRect, smallDotRect.width()/2, smallDotRect.height()/2, strokePaint);
            canvas.restore();
        }
        canvas.save();
        canvas.translate(getWidth()/2 - SuspendedContainer.getTittleWidth() / 16,
                originY + SuspendedContainer.getTittleWidth() / 15 + SuspendedContainer.getTittleWidth() / 46 - SuspendedContainer.scaleMainHeight(55)
                        - smallDotRect.height() - (textPaint.descent() - textPaint.ascent()) * messageLayout.getLineCount());
        //draw message hint description
        messageLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the intro animation is still running.
        if(progressAnimator.getProgress() >= 1){
            SuspendedService.sendMessageWhat(406);
        }
    }

    /**
     * After this, layoutViews skips placing the button.
     */
    public void releaseButton(){
        okButton = null;
    }

    /**
     * The button is 144 dp wide and centred in the main width. Its bottom edge is the origin plus
     * the title, main and tab heights, minus both background paddings and 2 dp; its top edge is 30
     * dp above that.
     */
    private void layoutViews(){
        int buttonWidth = ScreenUtils.dipToPx(144.0f);
        int buttonBottomMargin = ScreenUtils.dipToPx(30.0f);

        if(okButton != null){
            okButton.layout(originX + (SuspendedContainer.getMainWidth() - buttonWidth) / 2,
                    originY + SuspendedContainer.getTittleHeight() + SuspendedContainer.getMainHeight() + SuspendedContainer.getTabHeight() -
                            SuspendedContainer.backgroundPadding.bottom - SuspendedContainer.backgroundPadding.top - buttonBottomMargin - ScreenUtils.dipToPx(2.0f),
                    originX + (SuspendedContainer.getMainWidth() + buttonWidth) / 2,
                    originY + SuspendedContainer.getTittleHeight() + SuspendedContainer.getMainHeight() + SuspendedContainer.getTabHeight() -
                            SuspendedContainer.backgroundPadding.bottom - SuspendedContainer.backgroundPadding.top - ScreenUtils.dipToPx(2.0f));
        }
        //for land mode, we should draw different message hints
        if(ScreenUtils.screenWidth > ScreenUtils.screenHeight){
            // The clock text may wrap within the width from the screen's left edge to the seconds
            // bar's right edge.
            clockLayout = new StaticLayout(clockText, textPaint, originX + secondsBitmap.getWidth(),
                    Layout.Alignment.ALIGN_NORMAL,1, 0, true);

            // The right-hand message wraps within the width from the date bar's left edge to the
            // screen's right edge.
            messageLayoutRight = new StaticLayout(messageText, textPaint, ScreenUtils.getScreenWidth() - (originX +
                    SuspendedContainer.getMainWidth() - dateBitmap.getWidth()), Layout.Alignment.ALIGN_NORMAL,
                    1, 0, true);
        }else {
            //we need get static layout which can display text into several lines
            //for StaticLayout,we should mock the width after the layout will be drawn, which is ScreenUtils.getScreenWidth() -
            //(ScreenUtils.getScreenWidth()/2 - SuspendedContainer.getTittleWidth() / 16) in fact
            messageLayout = new StaticLayout(messageText, textPaint,ScreenUtils.getScreenWidth() - (ScreenUtils.getScreenWidth()/2 -
                    SuspendedContainer.getTittleWidth() / 16), Layout.Alignment.ALIGN_NORMAL,
                    1, 0, true);
        }
        // Redraws so the new origin and the rebuilt text layouts take effect.
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every layout pass rebuilds the text layouts and repositions the button from the current
        // origin.
        layoutViews();
    }

}
