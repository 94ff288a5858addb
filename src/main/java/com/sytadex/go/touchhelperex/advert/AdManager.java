/*
 * Keeps one shared entry point to the ad SDK. Requests made before the SDK is initialised are
 * queued, at most one per ad id, and initSdk replays them once setup has run. initSdk resolves the
 * user id on a background thread, posts the SDK setup to the main thread, sets sdkInited, and then
 * drains pendingRequests on another thread. It loads the queued requests only if the network is
 * available, and it clears the queue either way. Once sdkInited is true, requestAd starts a new
 * thread per request and calls the SDK while holding the instance lock, which initSdk also holds
 * while fetching the user id.
 */
package com.sytadex.go.touchhelperex.advert;

import android.content.Context;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.sytadex.go.toucher.config.ToucherConfig;
import com.sytadex.go.toucher.network.NetworkMonitor;
import com.sytadex.go.touchhelperex.core.UserChannelSettings;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.utils.DeviceUtils;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.params.AdSdkParamsBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdManager {
    /**
     * Set on the first getInstance call. The worker threads below synchronise on this field, not
     * on this, so the object they lock is the one getInstance handed out.
     */
    private static AdManager instance = null;
    
    /**
     * Set to true on the main thread inside initSdk only after initSDK returns. requestAd reads it
     * from any thread to choose between queuing and loading at once.
     */
    private boolean sdkInited = false;
    /**
     * Raw list of AdRequest objects for calls made before initialisation. It is guarded by
     * synchronising on the list itself and is emptied after the replay in initSdk.
     */
    private List pendingRequests = new ArrayList();
    /**
     * Cached advertising id shared across instances. getUserId fetches it again while it is null
     * or holds the UNABLE-TO-RETRIEVE placeholder.
     */
    public static String userId;
    
    public static AdManager getInstance(){
        if(instance == null){
            instance = new AdManager();
        }
        return instance;
    }
    
    /**
     * Uses the decimal string of adId as the string id, so loadAd(3068, 1, l, 0) requests with
     * adIdString "3068".
     */
    public void loadAd(final int adId, final int adCount, AdSdkManager.ILoadAdvertDataListener listener, final int adType){
        requestAd(adId, adCount, String.valueOf(adId), listener, adType);
    }
    
       /**
        * Before initialisation, requests are deduplicated by adId. A second call for an id already
        * in the queue is dropped together with its listener, so only the first listener for that
        * id is passed on at replay.
        */
       public void requestAd(final int adId, final int adCount, final String adIdString, final AdSdkManager.ILoadAdvertDataListener listener, final int adType){
            final Context context = TouchHelperApplication.getInstance().getApplicationContext();
            if(!sdkInited){
                // queue the request until the SDK is initialised
                synchronized (pendingRequests){
                    boolean contains = false;
                    for(Iterator it = pendingRequests.iterator(); it.hasNext();){
                        AdRequest ad = (AdRequest) it.next();
                        if(ad.getAdId() == adId){
                            contains = true;
                            break;
                        }
                    }
                    if(!contains){
                        pendingRequests.add(new AdRequest(adId, adCount, listener, adType));
                    }
                    
                }
            } else{
                // Each request gets its own thread. Locking on instance serialises the SDK calls
                // made from these threads and from the user-id step of initSdk.
                new Thread(new Runnable(){
                    public void run(){
                        synchronized(instance){
                        	AdSdkApi.setSdkThreadPool(3);	
                        	// adType 1 is the only value that passes useThreadPool(false). Every
                        	// other value, 0 included, takes the else branch with
                        	// useThreadPool(true), and the two builders differ in nothing else.
                        	if(adType == 1){
                        		  AdSdkApi.loadAdBean(new AdSdkParamsBuilder.Builder(context, adId, adIdString, listener)
                                  .returnAdCount(adCount)
                                  .buyuserchannel(UserChannelSettings.getInstance(context).getBuyUserChannel())
                                  .isNeedDownloadBanner(false)
                                  .isNeedDownloadIcon(false)
                                  .isNeedPreResolve(true)
                                  .isPreResolveBeforeShow(true)
                                  .useThreadPool(false)
                                  .cdays(TouchHelperApplication.getDaysSinceInstall())
                                  .build());
                        	}
                        	else {	                          
	                            AdSdkApi.loadAdBean(new AdSdkParamsBuilder.Builder(context, adId, adIdString, listener)
	                                    .returnAdCount(adCount)
	                                    .buyuserchannel(UserChannelSettings.getInstance(context).getBuyUserChannel())
	                                    .isNeedDownloadBanner(false)
	                                    .isNeedDownloadIcon(false)
	                                    .isNeedPreResolve(true)
	                                    .isPreResolveBeforeShow(true)
	                                    .useThreadPool(true)
	                                    .cdays(TouchHelperApplication.getDaysSinceInstall())
	                                    .build());
                        	}
                        }
                    }
                }).start();
            }
        }
    
    public void initSdk(){
        final Context context = TouchHelperApplication.getInstance().getApplicationContext();
        // Returns at once when sdkInited is already true. Otherwise the user id lookup runs on a
        // background thread and only the SDK setup is posted to the main thread.
        if(!sdkInited){
            new Thread(new Runnable() {
                public void run() {
                    synchronized(instance){
                        userId = getUserId();	                      
                        TouchHelperApplication.postToMain(new Runnable() {
                            public void run() {
                            	AdSdkApi.setEnableLog(ToucherConfig.debugEnabled);
                        		AdSdkApi.setSdkThreadPool(3);
                                // Passes the package name, the statistics id, the cached userId
                                // and the Android id, along with fixed literal arguments.
                                AdSdkApi.initSDK(context, context.getPackageName(), StatisticsManager.getGOID(context), "68", userId, DeviceUtils.getAndroidId(context), "60", "1");
                                // Set only after initSDK returns, so requests that arrive during
                                // setup still go to pendingRequests and are picked up by the
                                // replay below.
                                sdkInited = true;
                                new Thread(new Runnable(){
                                    public void run(){
                                        synchronized (pendingRequests) {
                                            if(pendingRequests.size() != 0){
                                                // With no network, the queued requests are not
                                                // retried. The clear below runs either way, so their
                                                // listeners are never invoked.
                                                if(NetworkMonitor.getInstance(context).isNetworkAvailable()){
                                                    for(Iterator it = pendingRequests.iterator(); it.hasNext();){
                                                        AdRequest request = (AdRequest) it.next();
                                                        // loadAd now sees sdkInited as true, so each queued
                                                        // request starts its own loading thread instead of
                                                        // being queued again. That branch never touches
                                                        // pendingRequests, so iterating while holding its
                                                        // lock is undisturbed.
                                                        loadAd(request.getAdId(), request.getAdCount(), request.getListener(), request.getAdType());
                                                    }
                                                }
                                                pendingRequests.clear();
                                            }
                                        }
                                    }
                                }).start();
                            }
                        });
                    }
                }
            }).start();
        }
    }
    
    public String getUserId(){
        // Fetches again while userId is null or equals UNABLE-TO-RETRIEVE. Any other value, once
        // obtained, is returned unchanged on every later call.
        if(userId == null || (userId != null && userId.equals("UNABLE-TO-RETRIEVE"))){
            userId = AdvertisingIdHelper.getInstance(TouchHelperApplication.getInstance().getApplicationContext()).getAdvertisingId();
        }
        return userId;
    }
}
