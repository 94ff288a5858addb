/*
 * Camera variant with rotation, depth and pivot all reversed in sign, and with the canvas scaled
 * by scaleRatio about the page center before rotating. Pages appear enlarged and turn the other
 * way. For example, pageSpan 576 gives scaleRatio 2.
 */
package com.sytadex.utils.components.effector.effects;

import android.graphics.Canvas;

/**
 * 相机缩放效果
 * 
 * 
 */
public class CameraZoomEffect extends CameraEffect {
    
    static final float SQRT2 = (float)Math.sqrt(2);

    int spanCopy = 0;
    
    float scaleRatio = 1f;

    public CameraZoomEffect() {
        clipEnabled = false;
    }

    @Override
    public void updateSize() {
        super.updateSize();
        radiansPerUnit = -(float)Math.PI * 0.5f / pageSpan;
        degreesPerUnit = -90f / pageSpan;
        offsetZ = -pageSpan * 0.5f;
        halfSpan = offsetZ * SQRT2;
        scaleRatio = 1 + pageSpan / 576.0f;
        spanCopy = pageSpan;
    }

    @Override
    float computeZ(float radian) {
        // With span s, depth is s/2 at rest and about 0.707 s at half a page. For example, s 720
        // gives 360 and about 509. setPadding takes the absolute radian, so the negative
        // radiansPerUnit does not flip this.
        return offsetZ + (offsetZ - (float)Math.cos(radian - (float)Math.PI * 0.25f) * halfSpan) + spanCopy;
    }

    @Override
    void rotateCanvas(Canvas canvas, float angle) {
        camera.translate(0, 0, depth);
        if (orientation == 0) {
            canvas.translate(padding + centerX, centerY);
            // Scaling after moving to the center and before the camera matrix keeps the zoom
            // centered on the page.
            canvas.scale(scaleRatio, scaleRatio);
            camera.rotateY(angle);
        } else {
            canvas.translate(centerX, padding + centerY);
            canvas.scale(scaleRatio, scaleRatio);
            camera.rotateX(-angle);
        }
        if (offsetZ != 0)
            camera.translate(0, 0, -offsetZ);
        camera.getMatrix(sharedMatrix);
        canvas.concat(sharedMatrix);
        canvas.translate(-centerX, -centerY);
    }
}
