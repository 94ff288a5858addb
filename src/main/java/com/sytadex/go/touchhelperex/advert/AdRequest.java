/*
 * Holds one ad request, unchanged after construction. AdManager.requestAd creates it before the
 * SDK is ready, and the replay in initSdk reads its fields back one by one.
 */
package com.sytadex.go.touchhelperex.advert;

import com.evrotia.commerce.ad.manager.AdSdkManager;

public class AdRequest {
    private int adId; // Advert id
    private int adCount; // Advert count
    private int adType;
    private AdSdkManager.ILoadAdvertDataListener listener;
    

    /**
     * The listener comes before adType here, unlike the argument order of AdManager.loadAd.
     */
    public AdRequest(int adId, int adCount, AdSdkManager.ILoadAdvertDataListener listener, int adType) {
        super();
        this.adId = adId;
        this.adCount = adCount;
        this.adType = adType;
        this.listener = listener;
    }

    public int getAdType() {
        return adType;
    }
    
    public int getAdId() {
        return adId;
    }

    public int getAdCount() {
        return adCount;
    }

    public AdSdkManager.ILoadAdvertDataListener getListener() {
        return listener;
    }
}
