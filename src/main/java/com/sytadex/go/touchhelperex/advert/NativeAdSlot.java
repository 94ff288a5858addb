package com.sytadex.go.touchhelperex.advert;

import android.text.format.DateUtils;

import com.sytadex.go.gostaticsdk.utiltool.DrawUtils;
import com.sytadex.go.utils.imageloader.RoundedBitmapProcessor;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * Native slot: always refreshes, never caches, and treats ads older than 12 hours as stale.
 */
public class NativeAdSlot extends AdSlot {
    private com.nostra13.universalimageloader.core.e.a bannerOptions;
    private com.nostra13.universalimageloader.core.e.a iconOptions;
  
    public NativeAdSlot(int type){
        super(type);
    }
    
    @Override
    public boolean needsRefresh(){
        return true;
    }

    @Override
    public boolean isAdStale(AdWrapper adw){
        return adw.isExpired(12 * DateUtils.HOUR_IN_MILLIS);
    }
    
    @Override
    public boolean isCacheEnabled(){
        return false;
    }
    
    @Override
    public com.nostra13.universalimageloader.core.e.a getBannerOptions(){
        if(bannerOptions == null){
            // Banner is 272x140 dp with 2 dp corner radius, the same size getImageSize reports.
            bannerOptions = new RoundedBitmapProcessor(DrawUtils.dip2px(2), DrawUtils.dip2px(272), DrawUtils.dip2px(140));
        }
        return bannerOptions;
    }
    
    @Override
    public com.nostra13.universalimageloader.core.e.a getIconOptions(){
        if(iconOptions == null){
            // Icon is a 56x56 dp square with 7 dp rounded corners.
            iconOptions = new RoundedBitmapProcessor(DrawUtils.dip2px(7), DrawUtils.dip2px(56), DrawUtils.dip2px(56));
        }
        return iconOptions;
    }
    
    @Override
    public ImageSize getImageSize(){
        return new ImageSize(DrawUtils.dip2px(272), DrawUtils.dip2px(140));
    }
    
    
}
