/*
 * Turns pages about a pivot beyond the page edge, like a wheel. updateSize moves the center fields
 * onto that pivot and sets the degrees per unit so one page span sweeps maxAngle; drawEffect
 * rotates about the pivot by the offset times that step.
 */
package com.sytadex.utils.components.effector.effects;

import android.graphics.Canvas;

import com.sytadex.utils.components.effector.base.EffectBase;

/**
 * 滚轮效果
 * 
 * 
 */
public class RollEffect extends EffectBase {
    float currentAngle;
    float angleStep;

    @Override
    public void updateSize() {
        super.updateSize();
        float maxAngle;
        if (orientation == 0) {
            // The pivot lies above the page, at distance height from both top corners, and
            // maxAngle is the angle the top edge spans from it. For example, width 720 and height
            // 1280 give about 32.7 degrees and centerY about -1228. A page wider than twice its
            // height, or an angle over 90, falls back to a pivot at -centerX and 90 degrees.
            maxAngle = (float)Math.toDegrees(Math.asin(centerX / (float)height)) * 2;
            if (centerX <= height && maxAngle <= 90) {
                centerY = -(float)Math.sqrt(height * height - centerX * centerX);
            } else {
                centerY = -centerX;
                maxAngle = 90;
            }
        } else {
            maxAngle = (float)Math.toDegrees(Math.asin(centerY / (float)width)) * 2;
            if (centerY <= width && maxAngle <= 90) {
                // Vertical layout mirrors this with the pivot to the right of the page.
                centerX = width + (float)Math.sqrt(width * width - centerY * centerY);
            } else {
                centerX = width + centerY;
                maxAngle = 90;
            }
        }
        // The step is negative, so a positive offset rotates counterclockwise.
        angleStep = -maxAngle / pageSpan;
    }

    @Override
    protected boolean drawEffect(Canvas canvas, int item, int offset, boolean mode) {
        currentAngle = angleStep * offset;
        if (orientation == 0) {
            canvas.translate(padding + centerX, centerY);
            canvas.rotate(currentAngle);
            canvas.translate(-centerX, -centerY);
        } else {
            canvas.translate(centerX, padding + centerY);
            canvas.rotate(currentAngle);
            canvas.translate(-centerX, -centerY);
        }
        return true;
    }
}
