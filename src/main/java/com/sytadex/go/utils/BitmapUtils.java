/*
 * Stateless bitmap transforms for view snapshots, icons and backgrounds. Each producing method
 * allocates a fresh ARGB_8888 bitmap and draws into it through a Canvas. The rounded variants
 * share drawRounded, which paints a round rect through a BitmapShader; its local matrix either
 * stretches the image (getSizedRoundedBitmap) or covers and crops it (coverMatrix). The blur path
 * shrinks the image to a quarter, runs separable box blurs over an int pixel array and rebuilds a
 * bitmap from it. Null input or non-positive sizes give null or the input unchanged instead of
 * throwing, so callers must check, and only blurBitmap with reuse recycles a caller's bitmap.
 */
package com.sytadex.go.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: view snapshots, byte conversion, layering, rounded corners, masks and blur.
 */
public class BitmapUtils {

    /**
     * Draws the view at its current size times scale; null when the view has no size.
     */
    public static Bitmap createViewBitmap(View view, float scale) {
        // The casts truncate, e.g. a 101 px wide view at scale 0.5 gives 50 px.
        int width = (int) (view.getWidth() * scale);
        int height = (int) (view.getHeight() * scale);
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling before translating makes the translation act in view units, so the visible part
        // of a scrolled view lands at the bitmap's origin.
        canvas.scale(scale, scale);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * PNG bytes of the bitmap, as stored in the icon columns; null for a null bitmap.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Null for null or empty bytes, or bytes that are no image.
     */
    public static Bitmap bytesToBitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // decodeByteArray gives null for bytes it cannot decode, which is the null case described
        // above.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Draws top over bottom, both centred, on a canvas as large as the larger of the two.
     */
    public static Bitmap composeBitmaps(Bitmap bottom, Bitmap top, Paint paint) {
        if (bottom == null || top == null) {
            // With one input null, the other is returned as it is, not copied; when both are null
            // the result is null.
            return bottom != null ? bottom : top;
        }
        int width = Math.max(bottom.getWidth(), top.getWidth());
        int height = Math.max(bottom.getHeight(), top.getHeight());
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Integer division centres each layer and rounds down, e.g. a 47 px layer on a 50 px
        // canvas is drawn at offset 1.
        canvas.drawBitmap(bottom, (width - bottom.getWidth()) / 2, (height - bottom.getHeight()) / 2, paint);
        canvas.drawBitmap(top, (width - top.getWidth()) / 2, (height - top.getHeight()) / 2, paint);
        return result;
    }

    /**
     * A BitmapDrawable as it stands, any other drawable rendered into one.
     */
    public static BitmapDrawable toBitmapDrawable(Context context, Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return (BitmapDrawable) drawable;
        }
        // Other drawables are rendered through ScreenUtils.drawableToBitmap and wrapped with this
        // context's resources, which sets the drawable's target density.
        return new BitmapDrawable(context.getResources(), ScreenUtils.drawableToBitmap(drawable));
    }

    /**
     * Renders the drawable stretched to width x height; null when the size is empty.
     */
    public static Bitmap drawableToSizedBitmap(Drawable drawable, int width, int height) {
        if (drawable == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Full bounds stretch the drawable whatever its intrinsic size; the drawable keeps these
        // bounds after the call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Draws bitmap at (x, y) on a canvas of the mask's size and keeps it only where the mask is
     * opaque. Without a mask the bitmap is returned unmasked.
     */
    public static BitmapDrawable applyMask(Context context, Bitmap bitmap, Bitmap mask, int x, int y) {
        if (mask == null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (bitmap != null) {
            // A null bitmap leaves the canvas transparent, so the masked result is fully
            // transparent.
            canvas.drawBitmap(bitmap, x, y, null);
        }
        Paint paint = new Paint();
        // DST_IN keeps what is already drawn, weighted by the mask's alpha: it is cleared where
        // the mask is transparent and faded where the mask is partly transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        return new BitmapDrawable(context.getResources(), result);
    }

    /**
     * The bitmap at its own size with corners of the given radius.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        return getSizedRoundedBitmap(bitmap, radius, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * The bitmap stretched to width x height, with rounded corners.
     */
    public static Bitmap getSizedRoundedBitmap(Bitmap bitmap, float radius, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        // The x and y factors are separate, e.g. 100x50 into 60x60 gives 0.6 and 1.2, so the
        // aspect ratio is not kept.
        matrix.setScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return drawRounded(bitmap, matrix, radius, width, height);
    }

    /**
     * The bitmap scaled to cover width x height, centred and cropped, with rounded corners.
     */
    public static Bitmap getCenteredRoundedBitmap(Bitmap bitmap, float radius, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        return drawRounded(bitmap, coverMatrix(bitmap, width, height), radius, width, height);
    }

    private static Matrix coverMatrix(Bitmap bitmap, int width, int height) {
        // The larger factor makes the image cover both sides, e.g. 200x100 into 50x50 gives
        // max(0.25, 0.5) = 0.5 and a scaled size of 100x50.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centres the overflow: in the example above, x gets (50 - 100) / 2 = -25, which crops 25
        // px on each side, and y gets 0.
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        return matrix;
    }

    private static Bitmap drawRounded(Bitmap bitmap, Matrix matrix, float radius, int width, int height) {
        // CLAMP gives any area the matrix leaves uncovered the edge colour instead of
        // transparency.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Only the round rect is painted, so pixels outside the corners stay transparent.
        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return result;
    }

    /**
     * Scales to width x height. With fill, the aspect ratio is kept and the overflow cropped
     * around the centre; without it, the bitmap is stretched.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height, boolean fill) {
        if (bitmap == null || width <= 0 || height <= 0) {
            // Unlike the other methods here, bad arguments return the input bitmap rather than
            // null.
            return bitmap;
        }
        if (!fill) {
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Same cover-and-crop matrix as getCenteredRoundedBitmap, e.g. 200x100 into 50x50 shows
        // the middle 100 px of the width.
        new Canvas(result).drawBitmap(bitmap, coverMatrix(bitmap, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * A blurred bitmap: a quarter-size copy box-blurred three times (about 10dp of blur at full
     * size). With reuse the source bitmap is recycled afterwards.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, boolean reuse) {
        if (bitmap == null) {
            return null;
        }
        // max(1, ...) keeps a tiny source valid, e.g. a 3x3 source still becomes 1x1.
        int width = Math.max(1, bitmap.getWidth() / 4);
        int height = Math.max(1, bitmap.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap returns the source itself when the size is unchanged (e.g. a 1x1
        // source), so a copy is taken; small is then always an intermediate, which is recycled
        // below.
        if (small == bitmap) {
            small = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        // Radius in pixels of the quarter-size copy, i.e. 10dp at full size divided by 4: density
        // 3 gives (int) 7.5 = 7, and density 1 gives 2.
        int radius = Math.max(1, (int) (10 * context.getResources().getDisplayMetrics().density / 4));
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Each pass blurs rows from pixels into buffer, then columns from buffer back into pixels,
        // so the result ends in pixels; repeating a box blur three times approximates a Gaussian.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        // The result keeps the quarter size; it is not scaled back up.
        Bitmap result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        if (small != bitmap) {
            small.recycle();
        }
        // result is always a new bitmap here, so with reuse the source is recycled and the caller
        // must not use it afterwards.
        if (reuse && bitmap != result) {
            bitmap.recycle();
        }
        return result;
    }

    // Averages each pixel with its neighbours within radius along one axis, channel by channel.
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        // lines and length swap roles, so one loop walks rows when horizontal and columns
        // otherwise; line * width + k addresses row line, and k * width + line addresses column
        // line.
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges, so edge pixels average fewer values, e.g.
                // with radius 2 the first pixel averages 3 and a middle one 5.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[horizontal ? line * width + k : k * width + line];
                    // The unsigned shift keeps alpha in 0 to 255; each channel is summed and
                    // divided separately, so no channel spills into another.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                out[horizontal ? line * width + i : i * width + line] =
                        (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }

    /**
     * Degrees to turn the image upright, from its EXIF orientation; 0 when unknown.
     */
    public static int getExifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // A missing tag defaults to normal, and flipped or transposed orientations also give
            // 0, because only the three pure rotations are mapped.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
