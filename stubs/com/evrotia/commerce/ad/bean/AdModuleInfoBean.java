// Stand-in for the maker's ad SDK: one loaded ad module, either offline ads (type 0, a list of
// AdInfoBean) or ads of an outside SDK (type 2, their ad objects).
package com.evrotia.commerce.ad.bean;

import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;

import java.util.List;

public class AdModuleInfoBean {
	private final int mAdType;
	private final BaseModuleDataItemBean mModuleData;
	private final SdkAdSourceAdInfoBean mSdkAdSourceAdInfo;
	private final List<AdInfoBean> mAdInfoList;

	public AdModuleInfoBean(int adType, BaseModuleDataItemBean moduleData, SdkAdSourceAdInfoBean sdkAdSourceAdInfo,
			List<AdInfoBean> adInfoList) {
		mAdType = adType;
		mModuleData = moduleData;
		mSdkAdSourceAdInfo = sdkAdSourceAdInfo;
		mAdInfoList = adInfoList;
	}

	public int getAdType() {
		return mAdType;
	}

	public BaseModuleDataItemBean getModuleDataItemBean() {
		return mModuleData;
	}

	public SdkAdSourceAdInfoBean getSdkAdSourceAdInfoBean() {
		return mSdkAdSourceAdInfo;
	}

	public List<AdInfoBean> getAdInfoList() {
		return mAdInfoList;
	}

	public static boolean isFaceBookAd(BaseModuleDataItemBean moduleData) {
		return moduleData != null && moduleData.getAdSource() == BaseModuleDataItemBean.SOURCE_FACEBOOK;
	}

	public static boolean isMobileCoreAd(BaseModuleDataItemBean moduleData) {
		return moduleData != null && moduleData.getAdSource() == BaseModuleDataItemBean.SOURCE_MOBILECORE;
	}
}
