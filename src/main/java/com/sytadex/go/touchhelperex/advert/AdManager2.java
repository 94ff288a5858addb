/*
 * Keeps one ad slot per module id and hands ads to callers. getModuleState creates and caches each
 * slot on first use. loadAd fetches an ad through AdManager and stores it as the slot's current
 * ad, or as its pending ad for a preload. showAd and getAd choose between the current and pending
 * ads, drop stale ones and ask the server A/B config through isAdAllowed whether to show. When a
 * slot needs refresh, the banner and icon are downloaded in the background, and the callback's
 * onAdImagesReady is posted to the main thread once both bitmaps are set.
 */
package com.sytadex.go.touchhelperex.advert;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.sytadex.go.touchhelperex.abtest.AdAbTestConfig;
import com.sytadex.go.touchhelperex.core.ServerAbTestManager;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.utils.LogUtil;
import com.sytadex.go.utils.PreferenceStore;
import com.sytadex.go.utils.imageloader.ImageLoaderManager;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.sytadex.go.toucher.network.NetworkMonitor;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

public class AdManager2 {

	/**
	 * Created lazily by getInstance, which does no locking.
	 */
	private static AdManager2 instance;
	private Context context;
	/**
	 * Raw map from boxed module id to AdSlot, filled only by getModuleState, so each id keeps one
	 * slot for the life of the manager.
	 */
	private Map moduleStates;

	private AdManager2() {
		// Holds the application context, so the singleton does not keep an activity alive.
		context = TouchHelperApplication.getInstance().getApplicationContext();
		moduleStates = new HashMap();
	}

	public static AdManager2 getInstance() {
		if (instance == null) {
			instance = new AdManager2();
		}
		return instance;
	}

	/**
	 * Delivers an ad for the module to the callback. If the A/B switch blocks the module, it calls
	 * onAdUnavailable. Otherwise a fresh pending ad is promoted to current and passed to onAdReady
	 * at once; with no usable pending ad, a non-preload load is started that reports through the
	 * same callback. A missing or disabled slot does nothing.
	 */
	public boolean showAd(int moduleId, final AdCallback startupCallback) {
		final AdSlot slot = getModuleState(moduleId);
		if (slot != null && slot.isEnabled()) {
			//开关控制
			if (!isAdAllowed(moduleId, null, true)) {
				if (startupCallback != null) {
					startupCallback.onAdUnavailable();
				}
			} else {
				AdWrapper result = slot.getPendingAd();
				// A stale pending ad is treated as absent, so the else branch below requests a
				// fresh ad instead.
				if (result != null && slot.isAdStale(result)) {
					result = null;
				}
				if (result != null) {
					if (startupCallback != null) {
						startupCallback.onAdReady(result);
					}
					// Images are fetched only for an ad backed by a Facebook native object on a
					// slot that wants refresh. onAdReady has already fired, so the caller may
					// receive onAdImagesReady later, or never if either download fails.
					if (result.getFbNativeAd() != null && slot.needsRefresh()) {
						final AdWrapper adWrapper = result;
						String bannerUrl = adWrapper.getBannerUrl();
						String iconUrl = adWrapper.getIconUrl();
						if (bannerUrl != null && !TextUtils.isEmpty(bannerUrl)) {
							//广告图
							ImageLoaderManager.getInstance().displayImage(bannerUrl,
									slot.getImageSize(), slot.getBannerOptions(), new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
											//主线程回调
											TouchHelperApplication.postToMain(new Runnable() {
												@Override
												public void run() {
													adWrapper.setCoverBitmap(loadedImage);
													// 设置大图之后, 判断是否两张图都已加载
													if (adWrapper.hasBitmaps() && startupCallback != null) {
														startupCallback.onAdImagesReady(adWrapper);
													}
												}
											});
										}

										@Override
										public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
											super.onLoadingFailed(imageUri, view, failReason);
											TouchHelperApplication.postToMain(new Runnable() {
												@Override
												public void run() {
													// The failure is recorded only on the wrapper; the
													// callback is not told.
													adWrapper.setLoadFailed(true);
												}
											});
										}
									});
						}
						if (iconUrl != null && !TextUtils.isEmpty(iconUrl)) {
							//运营图icon
							ImageLoaderManager.getInstance().displayImage(iconUrl, null,
									slot.getIconOptions(), new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
											TouchHelperApplication.postToMain(new Runnable() {
												@Override
												public void run() {
													adWrapper.setIconBitmap(loadedImage);
													// 设置icon之后, 判断是否两张图都已加载
													if (adWrapper.hasBitmaps() && startupCallback != null) {
														startupCallback.onAdImagesReady(adWrapper);
													}
												}
											});
										}

										@Override
										public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
											super.onLoadingFailed(imageUri, view, failReason);
											TouchHelperApplication.postToMain(new Runnable() {
												@Override
												public void run() {
													adWrapper.setLoadFailed(true);
												}
											});
										}
									});
						}
					}

					// The pending ad becomes current and the pending slot is emptied, so the same
					// ad is not promoted twice.
					slot.setCurrentAd(result);
					slot.setPendingAd(null);
				} else {
					//加载广告数据
					loadAd(false, slot, startupCallback);
				}
				// The preload runs whether or not an ad was just delivered; PreloadModuleState3168
				// turns it off.
				if (slot.isCacheEnabled()) {
					//预加载下一个广告
					loadAd(true, slot, null);
				}
			}
		}
		return false;
	}

	/**
	 * Returns the ad to display, preferring the current ad while it is not stale. Otherwise it
	 * takes the pending ad when isAdAllowed approves it, empties the pending slot and starts a
	 * preload. When not allowed, it returns null and preloads only if nothing is pending. A
	 * missing or disabled slot yields null.
	 */
	public AdWrapper getAd(int moduleId, boolean isInNotification) {
		AdWrapper result = null;
		AdSlot slot = getModuleState(moduleId);

		if (slot != null && slot.isEnabled()) {
			// 先取出当前广告，如果满足展示条件则直接使用
			AdWrapper currentAd = slot.getCurrentAd();
			if (currentAd != null && !slot.isAdStale(currentAd)) {
				result = currentAd;
			} else {
				// 当前广告不满足条件，则尝试取预刷新广告
				AdWrapper pendingAd = slot.getPendingAd();
				if (pendingAd != null && slot.isAdStale(pendingAd)) {
					// 当前预刷新广告不满足条件
					LogUtil.logDebugMessage("Ad_SDK", "DL " + moduleId + " getAD but next ad is invalid "
							+ moduleId + " ");
					slot.setPendingAd(null);
					pendingAd = null;
				}
				// 判断当前广告能否展示
				boolean isAllowed = isAdAllowed(moduleId, pendingAd, isInNotification);
				LogUtil.logDebugMessage("Ad_SDK", "DL " + moduleId + " getAD " + isAllowed);
				if (!isAllowed) {
					// 如果当前广告不能展示则预加载预刷新广告
					if (slot.isCacheEnabled() && slot.getPendingAd() == null) {
						loadAd(true, slot, null);
					}
				} else {
					// 展示预刷新广告

					// 清空预刷新广告
					slot.setPendingAd(null);
					if (slot.isCacheEnabled()) {
						loadAd(true, slot, null);
					}

					result = pendingAd;
				}
				// A null result also overwrites the current ad, so a stale current ad is dropped
				// here.
				slot.setCurrentAd(result);
			}
		}
		return result;
	}

	public AdWrapper getAd(int moduleId) {
		// Treats the request as a notification placement.
		return getAd(moduleId, true);
	}

	/**
	 * Starts a preload unless the module's A/B config exists and disables ads. With
	 * ignoreInvalidate false, it skips the load while a non-stale pending ad is held. Unlike
	 * showAd and getAd, it ignores isEnabled and isCacheEnabled.
	 */
	public void loadNext(int moduleId, boolean ignoreInvalidate) {
		AdAbTestConfig abTestConfig = ServerAbTestManager.getInstance().getAbTestConfig(moduleId);

		if (abTestConfig != null && !abTestConfig.isAdEnabled()) {
			LogUtil.logDebugMessage("Ad_SDK", "DL loadNext ad " + moduleId + " is disable " + abTestConfig);
		} else {
			AdSlot slot = getModuleState(moduleId);
			if (slot != null) {
				AdWrapper pendingAd = slot.getPendingAd();
				// 预刷新广告位检测如果存在，并且有效则不再刷新
				if (ignoreInvalidate || pendingAd == null || slot.isAdStale(pendingAd)) {
					loadAd(true, slot, null);
				}
			}
		}
	}

	public void clearAd(int moduleID) {
		AdSlot slot = getModuleState(moduleID);
		if (slot != null) {
			// Only the current ad is forgotten; a pending ad survives, so the next getAd can still
			// promote it.
			slot.setCurrentAd(null);
		}
	}

	/**
	 * Requests one ad of the slot's type from AdManager, passing 2 as the last argument for
	 * preloads and 1 otherwise. With isNext true, the result becomes the pending ad; with false,
	 * it becomes the current ad and is reported through onAdReady. Nothing happens while offline.
	 * The lock covers only the checks and setLoading(true); the listener runs later outside it.
	 */
	public void loadAd (final boolean isNext, final AdSlot slot, final AdCallback callback) {
		synchronized (slot.getLock()) {
			if (!NetworkMonitor.getInstance(context).isNetworkAvailable()) {
				return;
			}
			LogUtil.logDebugMessage("Ad_SDK", "DL loadAD " + slot.getType() + " isnext " + isNext
					+ " loading " + slot.isLoading());
			// Example: isNext true while loading is true, so the request is skipped; isNext false
			// always sends a request, even while another load is running.
			if (!isNext || !slot.isLoading()) {
				AdManager.getInstance().loadAd(slot.getType(), 0,
						new AdSdkManager.ILoadAdvertDataListener() {
							@Override
							public void onAdInfoFinish(boolean isSuccess, AdModuleInfoBean adModuleInfo) {
								if (!isSuccess) {
									// The failure is routed through this listener's own onAdFail
									// with code -1, which also clears the loading flag.
									onAdFail(-1);
									return;
								}
								if (slot != null) {
									slot.setLoading(false);
								}
								// The load timestamp is what isExpired later measures staleness
								// from.
								final AdWrapper wrapper = new AdWrapper(adModuleInfo, System.currentTimeMillis(), slot.getType());

								Log.d("AdDebug", "bannerUrl = " + wrapper.toString());
								Log.d("AdDebug", "bannerUrl = " + wrapper.getBannerUrl());
								Log.d("AdDebug", "iconUrl = " + wrapper.getIconUrl());
								Log.d("AdDebug", "title = " + wrapper.getTitle());

								if (isNext) {
									slot.setPendingAd(wrapper);
									LogUtil.logDebugMessage("Ad_SDK", "DL loadFinished next " + wrapper.getModuleId()
											+ " " + wrapper.toString());
								} else {
									slot.setCurrentAd(wrapper);

									LogUtil.logDebugMessage("Ad_SDK", "DL loadFinished" + wrapper.getModuleId()
											+ " " + wrapper.toString());
									if (callback != null) {
										callback.onAdReady(wrapper);
									}
								}
								// Full-screen ads fire onAdImagesReady immediately with no
								// download. Other ads fetch banner and icon the same way showAd
								// does.
								if (slot.needsRefresh()) {
									if (wrapper.isFullScreenAd() && callback != null) {
										callback.onAdImagesReady(wrapper);
									} else {
										String bannerUrl = wrapper.getBannerUrl();
										String iconUrl = wrapper.getIconUrl();

										if (bannerUrl != null && !TextUtils.isEmpty(bannerUrl)) {
											ImageLoaderManager.getInstance().displayImage(bannerUrl,
													slot.getImageSize(), slot.getBannerOptions(), new SimpleImageLoadingListener() {
														@Override
														public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
															TouchHelperApplication.postToMain(new Runnable() {
																@Override
																public void run() {
																	wrapper.setCoverBitmap(loadedImage);
																	if (wrapper.hasBitmaps() && callback != null) {
																		callback.onAdImagesReady(wrapper);
																	}
																}
															});
														}

														@Override
														public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
															super.onLoadingFailed(imageUri, view, failReason);
															TouchHelperApplication.postToMain(new Runnable() {
																@Override
																public void run() {
																	wrapper.setLoadFailed(true);
																}
															});
														}
													});
										}

										if (iconUrl != null && !TextUtils.isEmpty(iconUrl)) {
											ImageLoaderManager.getInstance().displayImage(iconUrl, null,
													slot.getIconOptions(), new SimpleImageLoadingListener() {
														@Override
														public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
															TouchHelperApplication.postToMain(new Runnable() {
																@Override
																public void run() {
																	wrapper.setIconBitmap(loadedImage);
																	if (wrapper.hasBitmaps() && callback != null) {
																		callback.onAdImagesReady(wrapper);
																	}
																}
															});
														}

														@Override
														public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
															super.onLoadingFailed(imageUri, view, failReason);
															TouchHelperApplication.postToMain(new Runnable() {
																@Override
																public void run() {
																	wrapper.setLoadFailed(true);
																}
															});
														}
													});
										}
									}
								}
							}

							@Override
							public void onAdImageFinish(AdModuleInfoBean bean) {
								// no used here
							}

							@Override
							public void onAdClicked(Object object) {

							}

							@Override
							public void onAdFail(int iRequestCode) {
								LogUtil.logDebugMessage("Ad_SDK", "DL onAdFail isnext " + isNext + " "
										+ slot.getType() + " falicode " + iRequestCode);
								// Only a non-preload failure notifies the callback; a preload
								// failure notifies only when the slot type is 3168.
								if (!isNext && callback != null) {
									callback.onAdFailed();
								}
								if (slot != null) {
									slot.setLoading(false);
								}
								if (isNext && callback != null && slot.getType() == 3168) {
									callback.onAdFailed();
								}
							}

							@Override
							public void onAdClosed(Object object) {
								LogUtil.logDebugMessage("Ad_SDK", "DL onAdClosed isnext " + isNext + " "
										+ slot.getType());
								// Only a non-preload request turns an SDK close into
								// onAdUnavailable.
								if (!isNext && callback != null) {
									// 触发关闭回调
									callback.onAdUnavailable();
								}
							}

							@Override
							public void onAdShowed(Object object) {

							}
						}, isNext ? 2 : 1);
				// Marks the slot busy, so further preloads are skipped until onAdInfoFinish or
				// onAdFail clears the flag.
				if (slot != null) {
					slot.setLoading(true);
				}
			}
		}
	}

	/**
	 * Creates the slot on first request and caches it. Id 3168 gets a NativeAdSlot; every other
	 * id, including 3068 and 3070, gets a PreloadModuleState3168.
	 */
	public AdSlot getModuleState(int moduleId) {
		AdSlot state = (AdSlot) moduleStates.get(moduleId);
		if (state == null) {
			switch (moduleId) {
				case 3068:
				case 3070:
					state = new PreloadModuleState3168(moduleId);
					break;
				case 3168:
					state = new NativeAdSlot(moduleId);
					break;
				default:
					state = new PreloadModuleState3168(moduleId);
			}
			if (state == null) {
				throw new IllegalArgumentException("unknow moduleId : " + moduleId);
			}
			moduleStates.put(moduleId, state);
		}
		return state;
	}

	/**
	 * Defaults to true and can only block when an A/B config exists. With a wrapper, the switch
	 * applies only to interstitials or to ads whose two bitmaps are loaded; with no wrapper, it
	 * applies directly. Example: config says no and the wrapper is a non-interstitial holding only
	 * its icon, so the result is true.
	 */
	public boolean isAdAllowed(int moduleId, AdWrapper adWrapper, boolean isInNotification) {
		boolean result = true;
		AdAbTestConfig abTestConfig = ServerAbTestManager.getInstance().getAbTestConfig(moduleId);
		if (abTestConfig != null && adWrapper != null) {
			// 有abtest控制且广告存在
			if (adWrapper.showInterstitial(false)) {
				// 如果是插屏广告，无论是通知栏还是占位，都按照插屏的开关控制
				if (!abTestConfig.shouldShowAd(isInNotification)) {
					result = false;
				}
			} else if (adWrapper.hasBitmaps()) {
				// 如果不是插屏广告且图片已加载，同样按照开关控制
				if (!abTestConfig.shouldShowAd(isInNotification)) {
					result = false;
				}
			}
		} else if (adWrapper == null && abTestConfig != null) {
			// adWrapper为null同样也要控制，如果当前有abTest限制则拦截
			if (!abTestConfig.shouldShowAd(isInNotification)) {
				result = false;
			}
		}
		return result;
	}

	public boolean checkModuleAvailable(int moduleId, boolean checkNotification) {
		AdAbTestConfig config = ServerAbTestManager.getInstance().getAbTestConfig(moduleId);
		if (config != null) {
			// Unlike isAdAllowed, a missing config here means the module is unavailable.
			return config.shouldShowAd(checkNotification);
		}
		return false;
	}

	public long getLastFakeShowTime() {
		PreferenceStore store = PreferenceStore.open("advert_sp_file");
		// Returns -1 when no time has been stored.
		return store.getLong("fake_ad_last_show_time", -1L);
	}

	public void setLastFakeShowTime(long time) {
		PreferenceStore store = PreferenceStore.open("advert_sp_file");
		store.putLong3("fake_ad_last_show_time", time);
	}

	/**
	 * 预加载模块展示统计
	 */
	public void markShown(int moduleId) {
		AdAbTestConfig abTestConfig = ServerAbTestManager.getInstance().getAbTestConfig(moduleId);
		// Without a config, the show is not counted anywhere.
		if (abTestConfig != null) {
			abTestConfig.recordShow();
		}
	}

	/**
	 * 发送预加载广告加载广播
	 */
	public void sendLoadBroadcast(Context context, int moduleId) {
		// Receivers must match this action string; the module id travels in the "module_id" extra.
		Intent intent = new Intent("toucherpro_ad_load_action");
		intent.putExtra("module_id", moduleId);
		context.sendBroadcast(intent);
	}

	/**
	 * 发送预加载广告展示广播
	 */
	public void sendShowBroadcast(Context context, int moduleId) {
		Intent intent = new Intent("toucherpro_ad_show_action");
		intent.putExtra("module_id", moduleId);
		context.sendBroadcast(intent);
	}

	/**
	 * onAdImagesReady is posted to the main thread and may follow onAdReady for the same wrapper.
	 * The other methods run on whichever thread calls showAd or the SDK listener.
	 */
	public interface AdCallback {
		void onAdUnavailable();

		void onAdReady(AdWrapper adWrapper);

		void onAdFailed();

		void onAdImagesReady(AdWrapper wrapper);
	}
}
