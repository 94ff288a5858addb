/*
 * Spins each page about its center by 180 degrees per page span, while pushing it along the scroll
 * axis in proportion to its offset, scaled by the page diagonal. For example, 720 by 1280 with
 * pageSpan 720 gives a radiusFactor of about 2.04. An offset of 360 then turns the page 90 degrees
 * and pushes it about 734 further.
 */
package com.sytadex.utils.components.effector.effects;

import android.graphics.Canvas;

import com.sytadex.utils.components.effector.base.EffectBase;

/**
 * 旋转效果
 *
 */
public class RotateEffect extends EffectBase {
    float degreesPerUnit;
    float radiusFactor;

    @Override
    protected boolean drawEffect(Canvas canvas, int item, int offset, boolean mode) {
        float angle = offset * degreesPerUnit;
        float r = offset * radiusFactor;
        float offsetx = 0;
        float offsety = 0;
        if (orientation == 0) {
            offsetx = r + padding + centerX;
            offsety = centerY;
            canvas.translate(offsetx, offsety);
            canvas.rotate(angle);
            canvas.translate(-centerX, -centerY);
        } else {
            offsety = r + padding + centerY;
            canvas.translate(centerX, offsety);
            canvas.rotate(angle);
            canvas.translate(-centerX, -centerY);
        }

        return true;
    }

    @Override
    public void updateSize() {
        super.updateSize();
        degreesPerUnit = 180f / pageSpan;
        radiusFactor = (float)Math.hypot(width, height) / pageSpan;
    }
}
