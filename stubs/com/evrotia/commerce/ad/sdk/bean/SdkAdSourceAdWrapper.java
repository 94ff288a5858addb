// Stand-in for the maker's ad SDK: one outside SDK's ad object with its placement key.
package com.evrotia.commerce.ad.sdk.bean;

public class SdkAdSourceAdWrapper {
	private final String mAppKey;
	private final Object mAdObject;

	public SdkAdSourceAdWrapper(String appKey, Object adObject) {
		mAppKey = appKey;
		mAdObject = adObject;
	}

	public String getAppKey() {
		return mAppKey;
	}

	public Object getAdObject() {
		return mAdObject;
	}
}
