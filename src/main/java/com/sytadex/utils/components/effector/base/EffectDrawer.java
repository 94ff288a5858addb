/*
 * Callback that paints one item onto a canvas, either opaque or with alpha.
 */
package com.sytadex.utils.components.effector.base;

import android.graphics.Canvas;

/**
 * 动画效果渲染接口
 *
 */
public interface EffectDrawer {
    
    public void drawLevel(Canvas canvas, int level);

    public void drawLevelAlpha( Canvas canvas, int level, int alpha);

}
