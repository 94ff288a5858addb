/*
 * Wraps one ad SDK result together with its load time, module id and the cover and icon bitmaps
 * downloaded for it. The type checks read the bean's ad type (0 offline, 2 SDK) and online type (3
 * native, 2 full screen, 1 banner). The accessors take the first ad object from the SDK source
 * list and cast it to Facebook or AdMob classes to get image URLs and text. AdManager2 sets the
 * bitmaps and the failure flag from image-loader callbacks, and asks isExpired, hasBitmaps and
 * showInterstitial what to show. recordShow and recordClick send statistics through the SDK.
 */
package com.sytadex.go.touchhelperex.advert;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.utils.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.NativeAd.Image;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;

import java.util.List;

/**
 * 广告数据的封装类，包含AdModuleInfoBean，还提供更多关于广告的信息
 */
public class AdWrapper {

	/**
	 * Both bitmaps are set asynchronously by AdManager2's image listeners; hasBitmaps needs both.
	 */
	private Bitmap coverBitmap;
	private Bitmap iconBitmap;

	private AdModuleInfoBean moduleInfo;
	/**
	 * Milliseconds since the epoch; -1 counts as always expired.
	 */
	private long loadTime;
	private int moduleId;

	public AdWrapper(AdModuleInfoBean moduleInfoBean, long loadTime, int moduleId) {
		this.moduleInfo = moduleInfoBean;
		this.loadTime = loadTime;
		this.moduleId = moduleId;
	}

	/**
	 * Expired when the load time is -1, older than invalidTime, or in the future after a clock
	 * change. Example: loaded at 1,000,000, now 1,500,000, invalidTime 400,000; the age of 500,000
	 * exceeds the limit, so it is expired.
	 */
	public boolean isExpired(long invalidTime) {
		long currentTime = System.currentTimeMillis();
		return loadTime == -1 || currentTime - loadTime > invalidTime || currentTime - loadTime < 0;
	}

	public boolean isExpired() {
		// 12 * 3600 * 1000 = 43,200,000 ms, or 12 hours, which fits in an int.
		return isExpired(12 * 3600 * 1000);
	}

	public int getModuleId() {
		return moduleId;
	}

	public Bitmap getCoverBitmap() {
		return coverBitmap;
	}

	public void setCoverBitmap(Bitmap coverBitmap) {
		this.coverBitmap = coverBitmap;
	}

	public Bitmap getIconBitmap() {
		return iconBitmap;
	}

	public void setIconBitmap(Bitmap iconBitmap) {
		this.iconBitmap = iconBitmap;
	}

	public boolean hasBitmaps() {
		// A single loaded image never counts as ready.
		return coverBitmap != null
				&& iconBitmap != null;
	}

	/**
	 * Set to true by AdManager2 when either image download fails.
	 */
	private boolean loadFailed = false;

	public void setLoadFailed(boolean failed) {
		loadFailed = failed;
	}

	public String getTitle() {
		// Returns an empty string when there is no bean or no ad object.
		String adTitle = "";
		if (moduleInfo != null) {
			NativeAd fbNativeAd = (NativeAd) AdSourceUtils.getAdObject(moduleInfo);
			if (fbNativeAd != null) {
				adTitle = fbNativeAd.getAdTitle();
			}
		}
		return adTitle;
	}

	/**
	 * 获取大图的下载链接
	 */
	public String getBannerUrl() {
		// Native SDK ads use the Facebook cover URL, else the first image of an AdMob content or
		// app-install ad. Offline ads use the bean's banner. Anything else yields an empty string.
		String url = "";
		if (moduleInfo != null) {
			if (isFbNativeAd()) {
				NativeAd fbNativeAd = getFbNativeAd();
				if (fbNativeAd != null) {
					url = fbNativeAd.getAdCoverImage().getUrl();
				} else {
					NativeContentAd admobContentAd = getAdmobContentAd();
					List<Image> images = null;
					if (admobContentAd != null) {
						images = admobContentAd.getImages();
					} else {
						NativeAppInstallAd admobInstallAd = getAdmobInstallAd();
						if (admobInstallAd != null) {
							images = admobInstallAd.getImages();
						}
					}
					if (images != null && !images.isEmpty()) {
						// Only the first image is used.
						url = images.get(0).getUri().toString();
					}
				}
			} else if (isOfflineAd()) {
				AdInfoBean offlineAdInfo = getOfflineAdInfo();
				if (offlineAdInfo != null) {
					url = offlineAdInfo.getBanner();
				}
			}
		}

		return url;
	}

	/**
	 * 获取icon的下载链接
	 */
	public String getIconUrl() {
		// Mirrors getBannerUrl, but an AdMob content ad supplies its logo and an app-install ad
		// its icon.
		String url = "";
		if (moduleInfo != null) {
			if (isFbNativeAd()) {
				NativeAd fbNativeAd = getFbNativeAd();
				if (fbNativeAd != null) {
					url = fbNativeAd.getAdIcon().getUrl();
				} else {
					NativeContentAd admobContentAd = getAdmobContentAd();
					Image image = null;
					if (admobContentAd != null) {
						image = admobContentAd.getLogo();
					} else {
						NativeAppInstallAd admobInstallAd = getAdmobInstallAd();
						if (admobInstallAd != null) {
							image = admobInstallAd.getIcon();
						}
					}
					if (image != null) {
						url = image.getUri().toString();
					}
				}
			} else if (isOfflineAd()) {
				AdInfoBean offlineAdInfo = getOfflineAdInfo();
				if (offlineAdInfo != null) {
					url = offlineAdInfo.getIcon();
				}
			}
		}

		return url;
	}

	public NativeAd getFbNativeAd() {
		// Returns null unless the bean is a native SDK ad whose first object is a Facebook
		// NativeAd.
		if (moduleInfo != null && isFbNativeAd()) {
			Object adObject = getSdkAdObject(moduleInfo);
			if (adObject instanceof NativeAd) {
				return (NativeAd) adObject;
			}
		}
		return null;
	}

	public NativeContentAd getAdmobContentAd() {
		com.google.android.gms.ads.formats.NativeAd nativeAd = getAdmobNativeAd();
		// Narrows getAdmobNativeAd to the content format.
		if (nativeAd != null && nativeAd instanceof NativeContentAd) {
			return (NativeContentAd) nativeAd;
		}
		return null;
	}

	public NativeAppInstallAd getAdmobInstallAd() {
		com.google.android.gms.ads.formats.NativeAd nativeAd = getAdmobNativeAd();
		// Narrows getAdmobNativeAd to the app-install format.
		if (nativeAd != null && nativeAd instanceof NativeAppInstallAd) {
			return (NativeAppInstallAd) nativeAd;
		}
		return null;
	}

	public com.google.android.gms.ads.formats.NativeAd getAdmobNativeAd() {
		// Uses the same first-object lookup as getFbNativeAd but accepts either AdMob native
		// format.
		if (moduleInfo != null && isFbNativeAd()) {
			Object adObject = getSdkAdObject(moduleInfo);
			if (adObject instanceof NativeContentAd || adObject instanceof NativeAppInstallAd) {
				return (com.google.android.gms.ads.formats.NativeAd) adObject;
			}
		}
		return null;
	}

	/**
	 * Reads only the first entry of the ad view list and returns null when source info is missing
	 * or the list is empty; moduleInfo must be non-null.
	 */
	public Object getSdkAdObject(AdModuleInfoBean moduleInfo) {
		Object adObject = null;
		SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = moduleInfo.getSdkAdSourceAdInfoBean();
		if (sdkAdSourceAdInfoBean != null) {
			List<SdkAdSourceAdWrapper> adViewList = sdkAdSourceAdInfoBean.getAdViewList();
			if (adViewList != null && !adViewList.isEmpty()) {
				adObject = adViewList.get(0).getAdObject();
			}
		}
		return adObject;
	}

	@Override
	public String toString() {
		// Builds the description that the ad logs print.
		String adDesc = "";
		if (moduleInfo == null) {
			adDesc = "error AdModuleInfoBean is null";
		} else {
			if (moduleInfo.getAdType() == 2) {
				BaseModuleDataItemBean moduleDataItemBean = moduleInfo.getModuleDataItemBean();
				if (moduleDataItemBean == null) {
					adDesc = "AD is AD_TYPE_SDK but moduleData is null";
				} else {
					int onlineAdvType = moduleDataItemBean.getOnlineAdvType();
					if (onlineAdvType == 3) {
						NativeAd fbNativeAd = getFbNativeAd();
						if (fbNativeAd != null) {
							adDesc = "ad is fb native " + fbNativeAd.getAdTitle() + " " + fbNativeAd.getAdBody();
						} else {
							NativeContentAd admobContentAd = getAdmobContentAd();
							if (admobContentAd != null) {
								adDesc = "ad is admob native content ad. Headline "
										+ admobContentAd.getHeadline() + " body " + admobContentAd.getBody() + " CallToAction " + admobContentAd.getCallToAction();
							} else {
								NativeAppInstallAd admobInstallAd = getAdmobInstallAd();
								if (admobInstallAd != null) {
									adDesc = "ad is admob native content ad. headline"
											+ admobInstallAd.getHeadline() + " body " + admobInstallAd.getBody() + " CallToAction " + admobInstallAd.getCallToAction()
											+ " Price " + admobInstallAd.getPrice() + " Store " + admobInstallAd.getStore();
								} else {
									adDesc = "ad is native but type error";
								}
							}
						}
					} else if (onlineAdvType == 1) {
						adDesc = "ad is banner";
					} else if (onlineAdvType == 2) {
						adDesc = "ad is full screen" + getSdkAdObject(moduleInfo);
					} else {
						adDesc = "unknown ad show type";
					}
				}
			} else if (isOfflineAd()) {
				AdInfoBean offlineAdInfo = getOfflineAdInfo();
				adDesc = "Ad is offline icon " + offlineAdInfo.getIcon() + " banner " + offlineAdInfo.getBanner() + " title " + offlineAdInfo.getDetail();
			} else {
				adDesc = "AD is OnLineApi Or OffLineAds";
			}
		}
		return adDesc;
	}

	public boolean isOfflineAd() {
		// Offline means ad type 0.
		return moduleInfo != null && moduleInfo.getAdType() == 0;
	}

	public AdInfoBean getOfflineAdInfo() {
		// Returns the first entry of the bean's ad info list.
		if (isOfflineAd() && moduleInfo.getAdInfoList() != null) {
			return (AdInfoBean) moduleInfo.getAdInfoList().get(0);
		}
		return null;
	}

	public boolean isFbNativeAd() {
		// Assumes the bean has module data whenever its ad type is 2.
		return moduleInfo != null && moduleInfo.getAdType() == 2 && moduleInfo.getModuleDataItemBean().getOnlineAdvType() == 3;
	}

	public boolean isFullScreenAd() {
		// AdManager2 uses this to skip image downloads and report images ready at once.
		return moduleInfo != null && moduleInfo.getAdType() == 2 && moduleInfo.getModuleDataItemBean().getOnlineAdvType() == 2;
	}


	/**
	 * Ensures show statistics go out at most once per wrapper.
	 */
	private boolean firstShow = true;

	// 第一次去展示的时候记录
	public void recordShow(int moduleId, Context context) {
		// On the first call only, sends the SDK show statistic and counts the show against the
		// module's A/B config through markShown. The moduleId parameter shadows the field;
		// showInterstitial passes the field.
		if (firstShow && moduleInfo != null) {
			firstShow = false;
			AdSdkApi.sdkAdShowStatistic(context, moduleInfo.getModuleDataItemBean(), AdSourceUtils.getFirstAdWrapper(moduleInfo), String.valueOf(moduleId));
			LogUtil.logDebugMessage("Ad_SDK", "DL sdkAdShowStatistic " + this);
			//预加载模块展示统计
			AdManager2.getInstance().markShown(moduleId);
		}
	}

	public void recordClick(int moduleId, Context context) {
		// Unlike recordShow, every call reports a click.
		if (moduleInfo != null) {
			AdSdkApi.sdkAdClickStatistic(context, moduleInfo.getModuleDataItemBean(), AdSourceUtils.getFirstAdWrapper(moduleInfo), String.valueOf(moduleId));
			LogUtil.logDebugMessage("Ad_SDK", "DL sdkAdClickStatistic " + this);
		}
	}

	public boolean showInterstitial(boolean show) {
		// Returns whether the first ad object is a Facebook or AdMob interstitial. When show is
		// true, it also displays the ad, records the show and installs a listener that records
		// clicks. Mobile-core ads and a null context count as not interstitial.
		boolean isInterstitial = false;
		Context context = TouchHelperApplication.getInstance().getApplicationContext();

		if (moduleInfo != null && context != null) {
			if (AdModuleInfoBean.isMobileCoreAd(moduleInfo.getModuleDataItemBean())) {
				isInterstitial = false;
			} else {
				SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = moduleInfo.getSdkAdSourceAdInfoBean();
				if (sdkAdSourceAdInfoBean != null) {
					List<SdkAdSourceAdWrapper> adViewList = sdkAdSourceAdInfoBean.getAdViewList();
					if (adViewList != null && !adViewList.isEmpty()) {
						Object adObject = adViewList.get(0).getAdObject();
						if (adObject != null) {
							if (adObject instanceof InterstitialAd) {
								InterstitialAd interstitialAd = (InterstitialAd) adObject;
								if (show) {
									interstitialAd.show();
									recordShow(moduleId, context);
									interstitialAd.setAdListener(new InterstitialAdListener() {
										@Override
										public void onInterstitialDismissed(Ad ad) {

										}

										@Override
										public void onError(Ad ad, AdError adError) {

										}

										@Override
										public void onAdLoaded(Ad ad) {

										}

										@Override
										public void onAdClicked(Ad ad) {
											recordClick(getModuleId(), TouchHelperApplication.getInstance().getApplicationContext());
										}

										@Override
										public void onInterstitialDisplayed(Ad ad) {

										}

									});
								}
								isInterstitial = true;
							} else if (adObject instanceof com.google.android.gms.ads.InterstitialAd) {
								com.google.android.gms.ads.InterstitialAd mInterstitialAd = (com.google.android.gms.ads.InterstitialAd) adObject;
								if (show) {
									mInterstitialAd.show();
									recordShow(moduleId, context);
									mInterstitialAd.setAdListener(new AdListener() {
										@Override
										public void onAdClosed() {
											super.onAdClosed();
										}

										@Override
										public void onAdFailedToLoad(int i) {
											super.onAdFailedToLoad(i);
										}

										@Override
										public void onAdLeftApplication() {
											super.onAdLeftApplication();
											// Leaving the app is the event recorded as an AdMob
											// click.
											recordClick(getModuleId(), TouchHelperApplication.getInstance().getApplicationContext());
										}

										@Override
										public void onAdOpened() {
											super.onAdOpened();
										}

										@Override
										public void onAdLoaded() {
											super.onAdLoaded();
										}
									});
								}
								isInterstitial = true;
							}
						}
					}
				}
			}
		}
		return isInterstitial;
	}

}
