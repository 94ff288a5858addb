/*
 * Finds the first SDK ad wrapper held by an ad module bean and, for one online ad type, the ad
 * object inside it. getAdObject goes through getFaceBookAdWrapper, which checks the module data
 * item first. getFirstAdWrapper reads the same wrapper list without that check.
 */
package com.sytadex.go.touchhelperex.advert;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;

import java.util.List;

public class AdSourceUtils {
	/**
	 * 获取广告内容对像
	 * @return Object  (NativeAd...)
	 */
	public static Object getAdObject(AdModuleInfoBean adInfor){
		if(adInfor != null){
			// Only type 3 is handled; any other type, or a wrapper that cannot be found, ends in
			// the null return.
			switch (adInfor.getModuleDataItemBean().getOnlineAdvType()) {
			case 3:
				SdkAdSourceAdWrapper wrapper = getFaceBookAdWrapper(adInfor);
				if(wrapper != null){
					return wrapper.getAdObject();
				}
				break;
				
			default:
				break;
			}
		}
		return null;
	}
	
	/**
	 * 获取第一个facebook广告的封装对象
	 */
	public static SdkAdSourceAdWrapper getFaceBookAdWrapper (AdModuleInfoBean adInfor) {
		// The result is null unless isFaceBookAd accepts the item, the SDK info exists and its
		// wrapper list is non-empty.
		if(AdModuleInfoBean.isFaceBookAd(adInfor.getModuleDataItemBean())){
			SdkAdSourceAdInfoBean sdkInfor = adInfor.getSdkAdSourceAdInfoBean();
			if(sdkInfor != null){
				List<SdkAdSourceAdWrapper> adWrappers = sdkInfor.getAdViewList();
				if (adWrappers != null && !adWrappers.isEmpty()) {
					SdkAdSourceAdWrapper wrapper = (SdkAdSourceAdWrapper) adWrappers.get(0);
					return wrapper;
				}
			}
		}
		return null;
	}

    public static SdkAdSourceAdWrapper getFirstAdWrapper(AdModuleInfoBean ai) {
        SdkAdSourceAdInfoBean sdkInfo = ai.getSdkAdSourceAdInfoBean();
        if (sdkInfo == null) {
            return null;
        }
        List<SdkAdSourceAdWrapper> adWrappers = sdkInfo.getAdViewList();
        if (adWrappers == null || adWrappers.isEmpty()) {
            return null;
        }
        return adWrappers.get(0);
    }
}
