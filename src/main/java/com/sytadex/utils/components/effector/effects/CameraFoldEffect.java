/*
 * Camera rotation variant in which one page span maps to 90 degrees and the pivot sits half a span
 * along z, so neighbouring pages fold against each other. The depth curve is shifted by 45
 * degrees. Pages beyond angleLimit2 are hidden. Between angleLimit and angleLimit2, the projected
 * corners decide visibility. updateSize overwrites index and pushes it to the scroller as
 * progress.
 */
package com.sytadex.utils.components.effector.effects;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.sytadex.utils.components.effector.base.EffectBase;

/**
 * 相机折叠效果
 *
 */
public class CameraFoldEffect extends CameraEffect {
    
    static final float SQRT2 = (float)Math.sqrt(2);

    float[] tmpPoints = new float[4];
    Matrix tmpMatrix = new Matrix();

    float angleLimit, angleLimit2;

    public CameraFoldEffect() {
        clipEnabled = false;
    }

    @Override
    public void updateSize() {
        super.updateSize();
        // For example, pageSpan 720 gives 0.125 degrees per unit, offsetZ 360 and halfSpan about
        // 509.
        radiansPerUnit = (float)Math.PI * 0.5f / pageSpan;
        degreesPerUnit = 90f / pageSpan;
        offsetZ = pageSpan * 0.5f;
        halfSpan = offsetZ * SQRT2;
        // computeZ at pi/4 gives cos(0) times halfSpan, so z1 equals halfSpan.
        float z1 = computeZ((float)Math.PI * 0.25f);
        angleLimit = (float)Math.toDegrees(Math.acos(offsetZ / (offsetZ + 576.0f)));
        // With pageSpan 720: angleLimit = acos(360/936), about 67.4 degrees, and angleLimit2 =
        // acos(360/1085), about 70.6. index then becomes (1 - 70.6/90) * 100, truncated to 21.
        angleLimit2 = (float)Math.toDegrees(Math.acos(offsetZ / (z1 + 576.0f)));
        index = (int)((1 - angleLimit2 / 90f) * 100);
        scroller.setProgress( index);
    }

    @Override
    float computeZ(float radian) {
        return (float)Math.cos(radian - (float)Math.PI * 0.25f) * halfSpan;
    }

    @Override
    protected boolean drawEffect(Canvas c, int i, int offset, boolean mode) {
        float angle = offset * degreesPerUnit;
        float abs = Math.abs(angle);
        boolean visible = abs <= angleLimit2;
        if (visible) {
            camera.save();
            rotateCanvas(c, angle);
            if (abs < angleLimit) {
                camera.restore();
            } else {
                // The matrix is captured before restore, so it still holds this item's rotation.
                camera.getMatrix(tmpMatrix);
                camera.restore();
                visible = isInsideBounds(tmpMatrix, tmpPoints, this);
            }
        }
        return visible;
    }

    /**
     * Maps the page's top-left and bottom-right corners. The page stays visible only while the far
     * corner lies more than one pixel past the near one along the scroll axis, so a page turned
     * edge-on or past it is dropped.
     */
    static boolean isInsideBounds(Matrix matrix, float[] tmp, EffectBase effect) {
        tmp[0] = 0;
        tmp[1] = 0;
        tmp[2] = effect.width;
        tmp[3] = effect.height;
        matrix.mapPoints(tmp);
        boolean visible;
        if (effect.orientation == 0) {
            visible = tmp[0] + 1 < tmp[2];
        } else {
            visible = tmp[1] + 1 < tmp[3];
        }
        return visible;
    }
}
