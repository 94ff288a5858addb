/*
 * AdSlot for native ads. It always reports that it needs refresh, turns the cache off, and treats
 * an ad as stale once isExpired reports twelve hours. It also supplies rounded bitmap processors
 * and a 272 by 140 dp image size.
 */
package com.sytadex.go.touchhelperex.advert;

import android.text.format.DateUtils;

import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.go.utils.imageloader.RoundedBitmapProcessor;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class NativeAdSlot extends AdSlot {
    private BitmapProcessor bannerOptions;
    private BitmapProcessor iconOptions;
  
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
    public BitmapProcessor getBannerOptions(){
        if(bannerOptions == null){
            // Built once, on the first request, from 2, 272 and 140 dp converted to pixels. The
            // last two values match the size returned by getImageSize.
            bannerOptions = new RoundedBitmapProcessor(ScreenUtils.dipToPx(2), ScreenUtils.dipToPx(272), ScreenUtils.dipToPx(140));
        }
        return bannerOptions;
    }
    
    @Override
    public BitmapProcessor getIconOptions(){
        if(iconOptions == null){
            // Built lazily, like the banner processor, from 7, 56 and 56 dp converted to pixels.
            iconOptions = new RoundedBitmapProcessor(ScreenUtils.dipToPx(7), ScreenUtils.dipToPx(56), ScreenUtils.dipToPx(56));
        }
        return iconOptions;
    }
    
    @Override
    public ImageSize getImageSize(){
        // A new ImageSize is built on each call, using the current dipToPx conversion.
        return new ImageSize(ScreenUtils.dipToPx(272), ScreenUtils.dipToPx(140));
    }
    
    
}
