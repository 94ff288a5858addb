/*
 * Paints a linear fade across a rectangle, from the given colour at a chosen edge to a transparent
 * version of it at the opposite edge. A one-unit vertical gradient is built once per colour, and
 * on each draw the shared matrix stretches, rotates and moves it into place. The paint, matrix and
 * gradient are reused between calls, so one instance holds mutable drawing state.
 */
package com.sytadex.go.utils;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;

public class GradientDrawer {
    private static final Xfermode DST_IN_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    Matrix matrix = new Matrix();
    Paint paint = new Paint();
    /**
     * The unit gradient runs from the initial colour at y=0 to 0 at y=1; it is reused whenever the
     * requested colour equals that initial value.
     */
    LinearGradient defaultGradient = new LinearGradient(0, 0, 0, 1, -16777216, 0, Shader.TileMode.CLAMP);
    LinearGradient linearGradient = this.defaultGradient;
    /**
     * Records the colour that linearGradient was built for, so a new shader is created only when
     * the colour changes.
     */
    int gradientColor = -16777216;

    // Places the unit gradient so it starts at the given edge of rect: 0 left, 1 top, 2 right, 3 bottom.
    private static void setupMatrix(Rect rect, int edge, Matrix matrix) {
        // Any other edge value leaves the matrix as the previous draw left it.
        switch (edge) {
            case 0:
                // For a rect with left 10, top 20 and width 100, the end point (0,1) scales to
                // (0,100), rotates to (100,0) and moves to (110,20), so the fade runs from x 10 to
                // x 110.
                matrix.setScale(1.0F, rect.width());
                matrix.postRotate(-90.0F);
                matrix.postTranslate(rect.left, rect.top);
                return;
            case 1:
                matrix.setScale(1.0F, rect.height());
                matrix.postTranslate(rect.left, rect.top);
                return;
            case 2:
                matrix.setScale(1.0F, rect.width());
                matrix.postRotate(90.0F);
                matrix.postTranslate(rect.right, rect.top);
                return;
            case 3:
                matrix.setScale(1.0F, rect.height());
                matrix.postRotate(180.0F);
                matrix.postTranslate(rect.left, rect.bottom);
                return;
        }
    }

    public void drawGradient(Canvas canvas, Rect rect, int edge, int color) {
        if (this.gradientColor != color) {
            this.gradientColor = color;
            // The end colour keeps the RGB bits and clears the alpha, so 0x80FF0000 fades to
            // 0x00FF0000.
            if (this.gradientColor != -16777216)
                this.linearGradient = new LinearGradient(0, 0, 0, 1, this.gradientColor, this.gradientColor & 0xFFFFFF, Shader.TileMode.CLAMP);
            else
                this.linearGradient = this.defaultGradient;
        }
        setupMatrix(rect, edge, this.matrix);
        this.linearGradient.setLocalMatrix(this.matrix);
        this.paint.setShader(this.linearGradient);
        // Clearing the transfer mode means the gradient blends over the canvas normally.
        this.paint.setXfermode(null);
        canvas.drawRect(rect, this.paint);
    }
}
