/*
 * Abstract per-slot ad state: a current ad, a pending ad, a lock object, and a loading flag that
 * expires after five minutes. Subclasses decide whether a slot needs refresh and when an ad is
 * stale, and they may supply an image size and bitmap processors, which default to null here. No
 * accessor here locks, so callers that need consistency must synchronise on getLock themselves.
 */
package com.sytadex.go.touchhelperex.advert;

import android.text.format.DateUtils;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public abstract class AdSlot {
    private int type;
    private AdWrapper currentAd;
    private AdWrapper pendingAd;
    private Object lock = new Object();
    private boolean enabled = true;
    private boolean loading = false;
    private long loadStartTime = -1;
    
    /**
     * Hidden so that every slot has to be built with a type.
     */
    private AdSlot(){
    }
    
    public AdSlot(int type){
        this.type = type;
    }
    
    public int getType(){
        return this.type;
    }
    
    public abstract boolean needsRefresh();
    
    public abstract boolean isAdStale(AdWrapper adw);
    
    public boolean isCacheEnabled(){
        return true;
    }
    
    public Object getLock(){
        return lock;
    }
    
    public boolean isEnabled(){
        return enabled;
    }
    
    public AdWrapper getCurrentAd(){
        return currentAd;
    }
    
    public AdWrapper getPendingAd(){
        return pendingAd;
    }
    
    public void setCurrentAd(AdWrapper currentAd){
        this.currentAd = currentAd;
    }
    
    public void setPendingAd(AdWrapper pendingAd){
        this.pendingAd = pendingAd;
    }
    
    public ImageSize getImageSize(){
        return null;
    }
    
    public BitmapProcessor getBannerOptions(){
        return null;
    }
    
    public BitmapProcessor getIconOptions(){
        return null;
    }
    
    /**
     * Starting a load stamps loadStartTime. Clearing the flag leaves the old stamp in place, which
     * isLoading ignores because loading is then false.
     */
    public void setLoading(boolean loading){
        this.loading = loading;
        if(this.loading){
            loadStartTime = System.currentTimeMillis();
        }
    }
    
    public boolean isLoading(){
        // Example: a load started at time t and checked at t + 360000 ms gives a diff above 300000
        // ms, so the flag is cleared and false is returned.
        if(this.loading && loadStartTime != -1){
            long diff = System.currentTimeMillis() - loadStartTime;
            // reset a load that has timed out or whose start lies in the future
            if(diff > DateUtils.MINUTE_IN_MILLIS * 5 || diff < 0){
                loading = false;
            }
        }
        return this.loading;
    }
}
