/*
 * Record for one effect entry filled by EffectLoader: id, resource ids, flags.
 */
package com.sytadex.utils.components.effector.model;

/**
 * 动画效果的实体类
 */
public class EffectorInfo {

    public int  nameRes;
    public int  drawableRes;
    public int  id;
    public boolean prime;//是否高级效果
    public boolean newTag;//是否有new tag
    
}
