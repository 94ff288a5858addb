/*
 * Draws a folder icon as layered bitmaps: a shared base, the folder's own icon bitmap, and then
 * either an "open" overlay or a cover, all scaled around the view centre. On touch release the
 * icon bitmap shrinks toward its centre through an overshoot curve timed by a ProgressTimer.
 * startCloseAnimation, which also runs whenever a new item is set, clears that state. layoutIcon
 * computes the scale, the offsets and the destination rectangle from the base bitmap when it
 * exists, and otherwise from the icon itself.
 */
package com.sytadex.go.toucher.folder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.animation.OvershootInterpolator;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.touchPoint.APPsItemView;
import com.sytadex.go.touchhelperex.touchPoint.AppItem;
import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.go.utils.ProgressTimer;

public class FolderItemView extends APPsItemView {

    /**
     * These three bitmaps are static, so they are shared by every instance; they are loaded once
     * on first construction, and the setters below replace them for all views.
     */
    private static Bitmap folderBaseBitmap;
    private static Bitmap folderCoverBitmap;
    private static Bitmap folderOpenBitmap;

    private int offsetX2;

    private int offsetY2;

    private boolean folderOpen;

    private boolean animating;

    ProgressTimer animTimer;

    OvershootInterpolator overshootInterpolator;

    boolean drawingAnimation = false;

    public FolderItemView(Context context) {
        super(context);
        initBitmaps();
    }

    private void initBitmaps() {
        animTimer = new ProgressTimer();
        overshootInterpolator = new OvershootInterpolator();

        if (folderBaseBitmap == null) {
            folderBaseBitmap = ScreenUtils.drawableToBitmap(getResources().getDrawable(
                    R.drawable.folder_base));
        }

        if (folderCoverBitmap == null) {
            folderCoverBitmap = ScreenUtils.drawableToBitmap(getResources().getDrawable(
                    R.drawable.folder_cover));
        }

        if (folderOpenBitmap == null) {
            folderOpenBitmap = ScreenUtils.drawableToBitmap(getResources().getDrawable(
                    R.drawable.appfunc_folder_open_4_def3));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Scaling is about the view centre, so the translated image stays centred whatever scale
        // layoutIcon picked.
        canvas.scale(scaleX, scaleY, getWidth() / 2, getHeight() / 2);

        canvas.translate(offsetX, offsetY);

        if (folderBaseBitmap != null) {
            canvas.drawBitmap(folderBaseBitmap, 0, 0, paint);
        }

        if (bitmap != null) {
            animTimer.advance();
            int saveCount = canvas.save();

            // The overshoot curve can briefly pass 1 before it settles.
            float progress2 = overshootInterpolator.getInterpolation(animTimer.getProgress());

            // While animating is true the shrinking transform is applied whatever the progress, so
            // the icon stays transformed until startCloseAnimation clears the flag.
            if ((progress2 > 0 && progress2 < 1) || animating) {
                // The icon is shifted by half its size times the progress and scaled by 1 -
                // progress, so it shrinks about its own centre; for a 100×100 rect at progress 0.5
                // it is moved by 25 and drawn at half size, covering 25..75.
                float translateX = dstRect.right / 2.0F * progress2;
                float translateY = dstRect.bottom / 2.0F * progress2;
                canvas.translate(translateX, translateY);
                canvas.scale(1 - progress2, 1 - progress2);
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                drawingAnimation = true;
            } else {
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                drawingAnimation = false;
            }

            canvas.restoreToCount(saveCount);
        }

        if (folderOpen) {
            if (folderOpenBitmap != null) {
                canvas.drawBitmap(folderOpenBitmap, offsetX2, offsetY2, paint);
            }

        } else {
            if (folderCoverBitmap != null) {
                canvas.drawBitmap(folderCoverBitmap, 0, 0, paint);
            }
        }

        canvas.restore();
        canvas.save();

        // Overlays are drawn after the restore, so the icon scale and offsets do not apply to
        // them.
        drawOverlays(canvas);

        // Redrawing continues frame by frame while the transform is applied, except in delete
        // state.
        if (drawingAnimation && !(deleteState)) {
            invalidate();
        }
    }

    @Override
    public void setIconScale(float scale) {

    }

    /**
     * Runs on touch release: restarts a 200 ms timer and sets the animating flag to start the
     * shrink.
     */
    public void init() {
        animTimer.setDuration(200);
        animTimer.reset();
        animating = true;
        invalidate();
    }

    public void setFolderStatu(boolean folderOpen) {
        if (this.folderOpen != folderOpen) {
            this.folderOpen = folderOpen;
            invalidate();
        }
    }

    public void startCloseAnimation() {
        animTimer.setDuration(-1);
        animating = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The click delay is set to the same 200 ms as the shrink animation.
        clickDelay = 200;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                init();
                break;

        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAPPItem(AppItem info) {
        super.setAPPItem(info);
        // A newly assigned item always starts in the plain, un-shrunk drawing state.
        startCloseAnimation();
    }

    public static void setFolderBaseBitmap(Bitmap bitmap) {
        folderBaseBitmap = bitmap;
    }

    public static void setFolderCoverBitmap(Bitmap bitmap) {
        folderCoverBitmap = bitmap;
    }

    @Override
    protected void layoutIcon() {

        int bWidth = 0;
        int bHeight = 0;

        updateIconSize();

        // bitmap 尺寸
        if (bitmap != null) {
            bWidth = bitmap.getWidth();
            bHeight = bitmap.getHeight();
        } else if (defaultDrawable != null) {

            bWidth = defaultDrawable.getIntrinsicWidth();
            bHeight = defaultDrawable.getIntrinsicHeight();
            defaultDrawable.setBounds(0, 0, bWidth, bHeight);
        }

        int bgWidth = 0;
        int bgHeight = 0;

        if (scaleIcon) {
            // When a base bitmap exists these icon-based scales are overwritten, so the whole
            // folder graphic fits the icon box; for a 120-pixel base and iconWidth 60, scaleX =
            // 60.1/120 ≈ 0.5008, with the 0.1 keeping the result just above the exact ratio.
            scaleX = (iconWidth + 0.1f) / bWidth;
            scaleY = (iconHeight + 0.1f) / bHeight;

            if (folderBaseBitmap != null) {

                bgWidth = folderBaseBitmap.getWidth();
                bgHeight = folderBaseBitmap.getHeight();

                scaleX = (iconWidth + 0.1f) / bgWidth;
                scaleY = (iconHeight + 0.1f) / bgHeight;
            }

        } else {
            scaleX = 1.0f;
            scaleY = 1.0f;
        }

        if (folderBaseBitmap != null) {
            // Offsets move left and up by half the base size, relative to their current values.
            offsetX -= bgWidth / 2;
            offsetY -= bgHeight / 2;

            dstRect = new RectF(0, 0, bgWidth, bgHeight);

            if (folderOpenBitmap != null) {
                // Centres the open overlay on the base; for a 120-pixel base and a 100-pixel
                // overlay, each offset is 10.
                offsetY2 = (folderBaseBitmap.getHeight() - folderOpenBitmap.getHeight()) / 2;
                offsetX2 = (folderBaseBitmap.getWidth() - folderOpenBitmap.getWidth()) / 2;
            }
        } else {

            offsetX -= bWidth / 2;
            offsetY -= bHeight / 2;

            dstRect = new RectF(0, 0, bWidth, bHeight);
        }

        layoutOverlays();
    }
}
