/*
 * Holds the shared state and drawing steps for page-transition effects. attach stores a drawer and
 * a scroller, and updateSize copies the page span, orientation and size from that scroller and
 * derives the center point. drawItem saves the canvas and may install a draw filter. It then lets
 * the subclass's drawEffect transform the canvas and decide visibility, clips to the page, and
 * asks the drawer to paint the item opaque or with alpha. Afterwards it restores the canvas and
 * the old filter. drawWithDrawer is a static path that paints an item with a plain offset and no
 * effect, and detach clears both references.
 */
package com.sytadex.utils.components.effector.base;

import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.sytadex.utils.components.screen.ScreenScroller;

/**
 * 动画效果抽象类
 *
 */
public abstract class EffectBase {

    protected static PaintFlagsDrawFilter nullFilter = null;
    
    /** Anti-aliasing filter */
    protected static PaintFlagsDrawFilter antiAliasFilter;

    /** Anti-aliasing and bitmap filtering */
    protected static PaintFlagsDrawFilter smoothFilter;
    
    /**
     * Paints the items; set by attach and cleared by detach, so it is null outside an attachment.
     */
    protected EffectDrawer drawer;

    protected ScreenScroller scroller;

    /**
     * Distance from the current page to the next along the scroll axis, copied in updateSize;
     * subclasses divide by it, so it must be nonzero before they draw.
     */
    protected int pageSpan;

    public int width;

    public int height;

    /**
     * Pushed to the scroller as progress on attach and returned by getIndex; subclasses may
     * overwrite it in updateSize.
     */
    protected int index = 0;

    public int orientation;

    /**
     * 255 paints through drawLevel, 1 to 254 through drawLevelAlpha, and 0 or less paints nothing.
     */
    protected int alpha = 255;

    protected float centerX, centerY;

    /**
     * When true, drawItem also asks the scroller for its overlay, and EffectHolder skips drawing
     * the background.
     */
    protected boolean clipEnabled;

    protected int padding;

    /**
     * Subclasses that clear this inside drawEffect do so after drawItem has checked it, so it only
     * takes effect from the next call.
     */
    protected boolean filterEnabled = true;

    /**
     * Upper bound on the level applyFilter will use.
     */
    protected int filterLevel;

    /**
     * When true, EffectHolder draws the next page before the current one, so the current page ends
     * up on top.
     */
    protected boolean flipped = false;
    
    static {
        // Built once and shared by every effect; each filter clears no flags and adds the given
        // ones.
        antiAliasFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG);
        smoothFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    protected void drawItem(Canvas canvas, int item, int position, int orientation,
            boolean directFlow) {
        // -1 means there is no item; the canvas is left untouched.
        if (item == -1) {
            return;
        }
        // Kept so that a filter installed by applyFilter is removed after this item is drawn.
        DrawFilter oldDrawFilter = canvas.getDrawFilter();
        if (filterEnabled) {
            applyFilter(canvas, 2);
        }
        // The save count lets restoreToCount undo every transform and clip pushed below, including
        // extra saves made by a subclass.
        int saveCount = canvas.save();
        // The orientation argument acts here as a vertical shift; EffectHolder passes its
        // cachedSpan.
        canvas.translate(0, orientation);
        boolean drawShadow = drawEffect(canvas, item, position, directFlow);
        if (drawShadow) {
            // The clip comes after the effect's transform, so it bounds the page in transformed
            // space.
            canvas.clipRect(0, 0, width, height);
            if (clipEnabled) {
                scroller.drawOverlay(canvas, item);
            }
            if (alpha == 255) {
                drawer.drawLevel(canvas, item);
            } else if (alpha > 0) {
                drawer.drawLevelAlpha(canvas, item, alpha);
            }
        }
        canvas.restoreToCount(saveCount);
        canvas.setDrawFilter(oldDrawFilter);
    }

    /**
     * Needs the scroller set first. Subclasses call this before deriving their own factors. For
     * example, width 720 gives centerX 360.
     */
    public void updateSize() {
        pageSpan = scroller.getPageSpan();
        orientation = scroller.getOrientation();
        width = scroller.getWidth();
        height = scroller.getHeight();
        centerX = width * 0.5f;
        centerY = height * 0.5f;
    }

    protected boolean isFlipped() {
        return flipped;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Horizontal layout (orientation 0) shifts x by padding plus position and y by the orientation
     * argument; vertical layout shifts y only. For example, padding 10 and position -200 give an x
     * shift of -190. The overlay is drawn only when directFlow is false.
     */
    static void drawWithDrawer(EffectDrawer drawer, ScreenScroller scroller, Canvas canvas, int item,
            int position, int orientation, boolean directFlow) {
        if (item == -1) {
            return;
        }
        int mOrientation = scroller.getOrientation();
        int padding = scroller.getPadding();
        int width = scroller.getWidth();
        int height = scroller.getHeight();
        canvas.save();
        if (mOrientation == 0) {
            canvas.translate(padding + position, orientation);
        } else {
            canvas.translate(0, padding + position);
        }
        canvas.clipRect(0, 0, width, height);
        if (!directFlow) {
            scroller.drawOverlay(canvas, item);
        }
        drawer.drawLevel(canvas, item);
        canvas.restore();
    }

    /**
     * @param canvas
     * @param item
     * @param position
     *            the offset of the effect item along the scroll axis
     * @param directFlow
     * @return whether the item should be drawn
     */
    abstract protected boolean drawEffect(Canvas canvas, int item, int position,
            boolean directFlow);

    /**
     * Only the padding is kept here; subclasses such as CameraEffect use scrollOffset too.
     */
    protected void setPadding(int padding, int scrollOffset) {
        this.padding = padding;
    }

    /**
     * References are set before updateSize because updateSize reads the scroller.
     */
    protected void attach(EffectDrawer er, ScreenScroller scroller) {
        this.drawer = er;
        this.scroller = scroller;
        this.scroller.setProgress(index);
        updateSize();
    }

    protected void detach() {
        scroller = null;
        drawer = null;
    }
    
    public boolean isClipped(){
        return clipEnabled;
    }
    
    void setFilterLevel(int level) {
        filterLevel = level;
    }
    
    /**
     * Uses the lower of the requested level and this effect's level: 1 installs anti-aliasing, 2
     * adds bitmap filtering, and anything else leaves the canvas filter unchanged. For example, a
     * request of 2 with filterLevel 1 gives anti-aliasing only.
     */
    protected final void applyFilter(Canvas canvas, int filterLevel) {
        switch (Math.min(filterLevel, this.filterLevel)) {
                case 1:
                canvas.setDrawFilter(antiAliasFilter);
                break;
            
                case 2:
                canvas.setDrawFilter(smoothFilter);
                break;

            default:
                break;
        }
    }
}
