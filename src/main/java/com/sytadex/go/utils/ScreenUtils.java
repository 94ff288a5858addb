/*
 * Caches display metrics in static fields for pixel conversions. It also offers bitmap helpers
 * that crop and scale an image into a mask's shape, a reflective status-bar height lookup, and an
 * orientation check based on a view size the caller stores. init fills the metric fields from a
 * Context; until then density is 1 and touchSlop is 15, so conversions return plain rounded
 * values. All state is static and shared, with no synchronisation.
 */
package com.sytadex.go.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScreenUtils {
    public static int screenWidth;
    public static int screenHeight;
    public static float density = 1;
    public static float scaledDensity;
    public static int densityDpi;
    public static int touchSlop = 15;
    private static boolean initialized;
    
    public static int dipToPx(float dip) {
        // Adds 0.5 before truncating: at density 1.5, 3 dip gives 5 here but 4 from dipToPxFloor.
        // Negative input truncates toward zero, so -3 dip gives -4.
        return (int) (density * dip + 0.5f);
    }
    
    public static int dipToPxFloor(float dip) {
        return (int) (density * dip);
    }
    
    private static int viewWidth = -1;
    private static int viewHeight = -1;
    public static void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }
    
    public static int pxToDip(float px) {
        // Truncates, so 5 px at density 1.5 gives 3 dip.
        return (int) (px / density);
    }
    
    public static int scaleByRatio(float num, float oldRatio, float newRatio) {
        // Truncates the scaled value: 100 with ratios 480 and 720 gives 150.
        return (int) (newRatio / oldRatio * num);
    }
    
    public static void initIfNeeded(Context context) {
        // A null context leaves initialized false, so a later call can still initialise.
        if (!initialized) {
            init(context);
        }
    }
    
    public static void init(Context context) {
        if (context == null || context.getResources() == null) {
            return;
        }
        initialized = true;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        scaledDensity = dm.scaledDensity;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        densityDpi = dm.densityDpi;
        
        // Equal sides count as portrait.
        boolean isHorizontalScreen = screenWidth > screenHeight;
        int stdWidth = isHorizontalScreen ? 800 : 480;
        int stdHeight = isHorizontalScreen ? 480 : 800;
        // The integer division happens before the float assignment, so the scales are whole
        // numbers: 1080x1920 gives 1080/480 = 2 and 1920/800 = 2, while 320x480 gives 0 for both.
        widthScale = screenWidth / stdWidth;
        heightScale = screenHeight / stdHeight;
        
        // Only Errors are caught; if the lookup fails or returns null, touchSlop keeps its
        // previous value.
        try {
            ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
            if (viewConfiguration != null) {
                touchSlop = viewConfiguration.getScaledTouchSlop();
            }
        } catch (Error e) {
        }
    }
    
    public static int getScreenWidth() {
        return screenWidth;
    }
    
    public static int getScreenHeight() {
        return screenHeight;
    }
    
    public static BitmapDrawable applyMaskDrawable(Context context, Bitmap bitmap, 
            Drawable maskDrawable) {
        // A non-bitmap mask is rendered at its intrinsic size first; a null mask or any Exception
        // while converting or masking gives null.
        BitmapDrawable result = null;
        try {
            Bitmap maskBitmap = null;
            
            if (maskDrawable != null) {
                if (maskDrawable instanceof BitmapDrawable) {
                    BitmapDrawable maskBitmapDrawable = (BitmapDrawable) maskDrawable;
                    maskBitmap = maskBitmapDrawable.getBitmap();
                } else {
                    maskBitmap = drawableToBitmap(maskDrawable);
                }
            }
            
            result = applyMask(context, bitmap, maskBitmap);
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * The result has the mask's size. The source is centre-cropped toward a square and scaled so
     * its side matches the mask's height (wide source) or width (tall source). It is then drawn
     * horizontally centred and bottom-aligned, and kept only where the mask has alpha (DST_IN).
     */
    public static BitmapDrawable applyMask(Context context, Bitmap bitmap, Bitmap maskBitmap) {
        if (maskBitmap == null) {
            return null;
        }
        int maskWidth = 0;
        int maskHeight = 0;
        try {
            maskWidth = maskBitmap.getWidth();
            maskHeight = maskBitmap.getHeight();
            Bitmap resultBitmap = Bitmap.createBitmap(maskWidth, maskHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            
            // With no source bitmap the blank canvas is still masked, which gives a fully
            // transparent drawable.
            if (bitmap != null) {
                Bitmap finalBitmap = bitmap;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (width == 0 || height == 0) {
                    return null;
                }
                
                int xOffset = 0;
                int yOffset = 0;
                Matrix matrix = new Matrix();
                float scale;
                // For a 200x100 source and a 50x60 mask: xOffset is 50, the crop is 100x100, the
                // scale is 0.6 and the result is 60x60. left is max(0, -5) = 0 and top is 0, so
                // the right 10 pixels fall outside the mask. An odd size difference leaves the
                // crop one column or row longer.
                if (width > height) {
                    xOffset = (width - height) / 2;
                    scale = ((float) maskHeight) / (float) height;
                } else {
                    yOffset = (height - width) / 2;
                    scale = ((float) maskWidth) / (float) width;
                }
                matrix.postScale(scale, scale);
                finalBitmap = Bitmap.createBitmap(finalBitmap, xOffset, yOffset, 
                        width - xOffset * 2, height - yOffset * 2, matrix, true);
                
                int left = Math.max(0, (maskWidth - finalBitmap.getWidth()) / 2);
                int top = Math.max(0, maskHeight - finalBitmap.getHeight());
                canvas.drawBitmap(finalBitmap, left, top, null);
            }
            
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // A recycled mask is skipped, which leaves the scaled source unmasked.
            if (!maskBitmap.isRecycled()) {
                canvas.drawBitmap(maskBitmap, 0, 0, paint);
            }
            return new BitmapDrawable(context.getResources(), resultBitmap);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Only OutOfMemoryError is turned into null here. A drawable with no intrinsic size reports
     * -1, and createBitmap rejects that with an IllegalArgumentException that reaches the caller.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable != null) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            Bitmap bitmap = null;
            try {
                // Opaque drawables get the alpha-less RGB_565 config; all others get ARGB_8888.
                bitmap = Bitmap.createBitmap(width, height, 
                        drawable.getOpacity() != PixelFormat.OPAQUE 
                        ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e) {
                return null;
            }
            Canvas canvas = new Canvas(bitmap);
            // A drawable paints within its bounds, so they are set to the bitmap's full size
            // before drawing.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bitmap;
        }
        return null;
    }
    
    private static Class dimenClass = null;
    private static Method dimenFieldGetter = null;
    private static Method dimenFieldSetter = null;
    
    /**
     * Reads the framework dimension id status_bar_height by reflection and resolves it to pixels
     * for this context. On any Exception the stack trace is printed and 0 is returned.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }
    
    /**
     * Depends on setViewSize; with the initial -1 by -1 size, or with a square view, this reports
     * false.
     */
    public static boolean isPortrait() {
        if (viewWidth < viewHeight) { // 如果View宽度小于高度，说明是豎屏
            return true;
        }
        return false;
    }
    
    private static int pendingWidth = -1;
    private static int pendingHeight = -1;
    /**
     * Set by init and 1 before it runs.
     */
    private static float widthScale = 1;
    private static float heightScale = 1;
    
}
