/*
 * Slides pages along the scroll axis and shifts them across it by the offset times the
 * cross-to-scroll aspect ratio, with the sign flipped by directFlow. For example, 720 by 1280
 * horizontally gives ratio about 1.78. Offset -200 moves the current page up about 356, and the
 * next page at 520 moves up about 924.
 */
package com.sytadex.utils.components.effector.effects;

import android.graphics.Canvas;

import com.sytadex.utils.components.effector.base.EffectBase;

/**
 * 拉伸效果
 * 
 */
public class StretchEffect extends EffectBase {
    float ratio;

    @Override
    protected boolean drawEffect(Canvas canvas, int item, int offset, boolean directFlow) {
        int d = directFlow ? 1 : -1;
        filterEnabled = false;
        float offsetx = 0;
        float offsety = 0;
        float transPos = ratio * offset;
        if (orientation == 0) {
            offsetx = padding + offset;
            offsety = d * transPos;
        } else {
            offsetx = d * transPos;
            offsety = padding + offset;
        }
        canvas.translate(offsetx, offsety);
        return true;
    }

    @Override
    public void updateSize() {
        super.updateSize();
        if (orientation == 0) {
            ratio = (float)height / (float)width;
        } else {
            ratio = (float)width / (float)height;
        }
    }
}
