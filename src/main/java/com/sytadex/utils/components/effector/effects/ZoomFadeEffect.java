/*
 * Shrinks pages as they move away, using factor 0.2 plus 0.8 times the squared cosine of the
 * offset. The cosine reaches cos 60 degrees at one span, so a page one span away draws at 0.4
 * scale. The page is centered across the axis, and the current page is pushed forward by pageSpan
 * times (1 - factor).
 */
package com.sytadex.utils.components.effector.effects;

import android.graphics.Canvas;

import com.sytadex.utils.components.effector.base.EffectBase;

/**
 * 缩放淡隐效果
 *
 */
public class ZoomFadeEffect extends EffectBase {
    float radiansPerUnit;
    float minScale;
    float maxScale;

    public ZoomFadeEffect() {
        minScale = 0.2f;
        maxScale = 1f;
        clipEnabled = false;
    }

    @Override
    protected boolean drawEffect(Canvas canvas, int item, int offset, boolean mode) {
        filterEnabled = false;
        float factor01 = (float)Math.cos(offset * radiansPerUnit);
        float factor = factor01 * ((maxScale - minScale) * factor01) + minScale;
        float f1, f2;

        float pos = offset;
        if (mode) {
            pos += pageSpan * (1 - factor);
        }
        if (orientation == 0) {
            f1 = pos + padding;
            f2 = 0.5f * (1f - factor) * height;
            canvas.translate(f1, f2);
        } else {
            f1 = 0.5f * (1f - factor) * width;
            f2 = pos + padding;
            canvas.translate(f1, f2);
        }
        canvas.scale(factor, factor);
        return true;
    }

    @Override
    public void updateSize() {
        super.updateSize();
        radiansPerUnit = 60f / 180f * (float)Math.PI / pageSpan;
    }
}
