/*
 * Connects the scroller's screen-effector callbacks to the current effect. The constructor
 * registers with the scroller and with EffectManager, and bindContainer takes the container as the
 * painter. draw fills the background, then paints the current and next screens, either sliding
 * plainly or through the effect. setEffectType swaps in a new effect instance by numeric type,
 * detaching the old one and attaching the new one. onScrollChanged refreshes the page span and the
 * effect's sizes. bindContainer must run before draw, because draw paints through the container.
 */
package com.sytadex.utils.components.effector.base;

import android.graphics.Canvas;

import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.utils.components.screen.ScreenContainer;
import com.sytadex.utils.components.screen.ScreenEffector;
import com.sytadex.utils.components.screen.ScreenScroller;
import com.sytadex.utils.components.effector.effects.CameraEffect;
import com.sytadex.utils.components.effector.effects.CameraFoldEffect;
import com.sytadex.utils.components.effector.effects.CameraZoomEffect;
import com.sytadex.utils.components.effector.effects.RollEffect;
import com.sytadex.utils.components.effector.effects.RotateEffect;
import com.sytadex.utils.components.effector.effects.ShrinkEffect;
import com.sytadex.utils.components.effector.effects.StretchEffect;
import com.sytadex.utils.components.effector.effects.ZoomFadeEffect;
import com.sytadex.utils.components.effector.manager.EffectManager;

/**
 *
 *整理ScreenEffector的功能，实现效果管理
 */
public class EffectHolder implements ScreenEffector {

    /**
     * Null means no effect; pages then slide side by side.
     */
    EffectBase effect;
    EffectDrawer container;
    ScreenScroller scroller;
    int effectType;
    int padding, spacing, screenWidth, pageSpan;
    int cachedSpan;
    /**
     * Opaque black, used to fill the canvas when neither the scroller nor the background painted
     * anything.
     */
    int backgroundColor =  0xFF000000 ;
    /**
     * construct a ScreenEffector bound to the given scroller.
     */
    public EffectHolder(ScreenScroller sc) {
        // Checked only when assertions are enabled; otherwise a null sc fails at the setEffector
        // call below.
        assert (sc != null);
        scroller = sc;
        scroller.setEffector(this);
        // Later setEffect and saveEffect calls reach this instance through the manager; a newer
        // holder replaces it.
        EffectManager.getInstance().setHolder(this);
    }

    @Override
    public boolean draw( Canvas canvas) {
        int spacing = this.spacing * 2;
        int swidth = scroller.getPadding();
        boolean drawn = scroller.isDrawn();
        // Effects whose clipEnabled is true skip the background.
        boolean drawClip = effect == null || !effect.isClipped();
        if (drawClip) {
            // drawn becomes true if either the scroller reports it has drawn or the background
            // painted.
            drawn |= scroller.drawBackground( canvas, swidth);
        }
        if (!drawn) {
            canvas.drawColor(backgroundColor);
        }
        int scrollOffset = scroller.getScrollOffset();
        // A positive offset is moved back one page so that the current page sits at base and the
        // next at base plus pageSpan. For example, with pageSpan 720, offset 200 gives base -520,
        // with the next page at 200. Offset -200 stays as is, with the next page at 520.
        int base = scrollOffset;
        if (base > 0) {
            base -= pageSpan;
        }
        int offset = cachedSpan;
        int viewIndex = scroller. getCurrentScreen();
        int otherIndex = scroller.getNextScreen();
        // At rest (base 0 and no progress), only the current screen is drawn, without an effect.
        if (base == 0 && scroller.getScrollProgress() == 0.0f) {
            EffectBase.drawWithDrawer( container, scroller, canvas,  viewIndex, base + spacing, offset, drawn);
        } else if (effect == null) {
            EffectBase.drawWithDrawer( container, scroller, canvas,  viewIndex, base + spacing, offset, drawn);
            EffectBase.drawWithDrawer( container, scroller, canvas,  otherIndex, base + spacing + pageSpan, offset, drawn);
        } else {
            // The effect's padding combines the scroller padding and the doubled spacing; the raw
            // scroll offset also goes in, because camera effects derive depth from it.
            effect.setPadding(scroller.getPadding() + spacing, scrollOffset);
            // Drawing the next page first leaves the current page on top.
            if (effect.isFlipped()) {
                effect.drawItem(canvas, otherIndex, base + pageSpan, offset, false);
                effect.drawItem(canvas,viewIndex, base, offset, true);
                
            } else {
                effect.drawItem(canvas, viewIndex, base, offset, true);
                effect.drawItem(canvas, otherIndex, base + pageSpan, offset, false);
            }
        }
        return true;
    }

    @Override
    public int getEffectIndex() {
        // 100 is also the progress set on the scroller when no effect is active.
        return effect == null? 100 : effect.getIndex();
    }

    @Override
    public void onReset() {
    }

    @Override
    public void bindContainer(ScreenContainer container1)
    {
                // Rejects a null container or one that is not an EffectDrawer. A container without
                // a scroller has already replaced this.container when the second exception is
                // thrown.
                if( container1 == null || ! (container1 instanceof EffectDrawer))
                    throw new IllegalArgumentException( "container is not an instance of SubScreenEffector.SubScreenContainer");
                ScreenScroller scroller1 = container1.getScreenScroller();
                this.container =(EffectDrawer) container1;
                if( scroller1 == null)
                    throw new IllegalArgumentException( "Container has no ScreenScroller.");
                // Only a new scroller triggers a rebuild. Clearing effect makes prev null in
                // setEffectType, so a fresh effect of the same type is attached to the new
                // scroller.
                if( scroller != scroller1) {
                    scroller = scroller1;
                    screenWidth = scroller.getOrientation();
                    pageSpan = scroller.getPageSpan();
                    int effect = this.effectType;
                    this.effect = null;
                    setEffectType( effect);
                }
    }
    
    @Override
    public void unbind()
    {
        container = null;
        scroller = null;
        if( effect != null) {
            effect.detach();
        }
    }
    
    /**
     * Types 1 to 8 each create a new effect, so every such call detaches the old effect and
     * attaches the new one. Type 0 clears the effect. Any other type also clears it and stores 0
     * as the panel effect setting. Clearing when already null changes nothing.
     */
    public void setEffectType(int aEffectType) {
        EffectBase prev = effect;
        switch (aEffectType) {
            case 0:
                effect = null;
                break;

            case 1:
                effect = new ZoomFadeEffect();
                break;

            case 2:
                effect = new CameraEffect();
                break;

            case 3:
                effect = new ShrinkEffect();
                break;

            case 4:
                effect = new RotateEffect();
                break;

            case 5:
                effect = new CameraFoldEffect();
                break;

            case 6:
                effect =new CameraZoomEffect();
                break;

            case 7:
                effect = new RollEffect();
                break;

            case 8:
                effect =new  StretchEffect();
                break;

            default:
                effect = null;
                SettingsManager.getInstance(TouchHelperApplication.getAppContext()).setPanelEffect(0);
                break;
        }
        // The old effect is detached before the new one is attached, and attach pushes the new
        // effect's index to the scroller as progress.
        if (prev != effect) {
            if (prev != null) {
                prev.detach();
            }
            if (effect != null) {
                effect.setFilterLevel(padding);
                effect.attach(container, scroller);
            } else {
                scroller.setProgress(100);
            }
        }
    }

    @Override
    public void onScrollChanged(int offset, int orientation, int span) {
        // The arguments are ignored; values are reread from the scroller.
        screenWidth = scroller.getOrientation();
        pageSpan = scroller.getPageSpan();
        if (effect != null)
            effect.updateSize();
    }

}
