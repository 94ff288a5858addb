/*
 * Turns each page about its center in 3D using an android.graphics.Camera, with the angle
 * proportional to the page's offset: one page span equals 180 degrees. A page turned 90 degrees or
 * more is not drawn. setPadding pushes the camera back by a depth that grows with scroll progress.
 * For example, with pageSpan 720, an offset of 360 gives 90 degrees and is hidden.
 */
package com.sytadex.utils.components.effector.effects;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.sytadex.utils.components.effector.base.EffectBase;

/**
 * 镜头效果
 *
 */
public class CameraEffect extends EffectBase {
    float radiansPerUnit;
    float degreesPerUnit;
    float halfSpan;
    float depth;
    float offsetZ = 0;

    static final Matrix sharedMatrix = new Matrix();
    Camera camera = new Camera();

    public CameraEffect() {
        clipEnabled = false;
    }

    @Override
    public void updateSize() {
        super.updateSize();
        radiansPerUnit = (float)Math.PI / pageSpan;
        degreesPerUnit = 180f / pageSpan;
        halfSpan = pageSpan * 0.5f;
    }

    @Override
    protected boolean drawEffect(Canvas c, int i, int offset, boolean mode) {
        float angle = offset * degreesPerUnit;

        // Visible only while the absolute offset is under half a page span.
        boolean visible = Math.abs(angle) < 90f;
        if (visible) {
            // Saving and restoring the camera keeps its translations and rotations from building
            // up across items.
            camera.save();
            rotateCanvas(c, angle);
            camera.restore();
        }
        return visible;
    }

    /**
     * cos(r - pi/2) equals sin(r), so the depth is 0 at rest and peaks at halfSpan when scrolled
     * half a page.
     */
    float computeZ(float radian) {
        return (float)Math.cos(radian - (float)Math.PI * 0.5f) * halfSpan;
    }

    void rotateCanvas(Canvas canvas, float angle) {
        camera.translate(0, 0, depth);
        if (orientation == 0) {
            canvas.translate(padding + centerX, centerY);
            camera.rotateY(angle);
        } else {
            canvas.translate(centerX, padding + centerY);
            camera.rotateX(-angle);
        }
        // Shifts the pivot along z; subclasses set offsetZ, while this class leaves it at 0.
        if (offsetZ != 0)
            camera.translate(0, 0, -offsetZ);
        camera.getMatrix(sharedMatrix);
        canvas.concat(sharedMatrix);
        canvas.translate(-centerX, -centerY);
    }

    @Override
    protected void setPadding(int padding, int scrollOffset) {
        // For example, with pageSpan 720 and scrollOffset 360, the radian is pi/2 and the depth is
        // 360.
        depth = computeZ(Math.abs(scrollOffset * radiansPerUnit));
        super.setPadding(padding, scrollOffset);
    }
}
