// Stand-in for the maker's ad SDK: the ads that an outside SDK returned for a module.
package com.evrotia.commerce.ad.sdk.bean;

import java.util.List;

public class SdkAdSourceAdInfoBean {
	private final List<SdkAdSourceAdWrapper> mAdViewList;

	public SdkAdSourceAdInfoBean(List<SdkAdSourceAdWrapper> adViewList) {
		mAdViewList = adViewList;
	}

	public List<SdkAdSourceAdWrapper> getAdViewList() {
		return mAdViewList;
	}
}
