/*
 * Squeezes pages along the scroll axis so that together they fill one span. The current page (mode
 * true) runs from 0 to pageSpan plus offset, and the other runs from its offset to pageSpan. For
 * example, with span and width 720 and offset -200, the current page scales to 520/720, and the
 * next starts at 520 scaled to 200/720.
 */
package com.sytadex.utils.components.effector.effects;

import android.graphics.Canvas;

import com.sytadex.utils.components.effector.base.EffectBase;

/**
 * 缩放效果
 */
public class ShrinkEffect extends EffectBase {

    public ShrinkEffect() {
        clipEnabled = false;
    }

    @Override
    protected boolean drawEffect(Canvas canvas, int item, int offset, boolean mode) {
        filterEnabled = false;
        int end;
        if (mode) {
            end = pageSpan + offset;
            offset = 0;
        } else {
            end = pageSpan;
        }
        if (orientation == 0) {
            canvas.translate(padding + offset, 0);
            canvas.scale((float)(end - offset) / width, 1);
        } else {
            canvas.translate(0, padding + offset);
            canvas.scale(1, (float)(end - offset) / height);
        }
        return true;
    }
}
