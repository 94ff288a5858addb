// Stand-in for the maker's ad SDK: how a module's ad is shown (online type 1 banner, 2 full screen,
// 3 native) and which outside SDK serves it.
package com.evrotia.commerce.ad.http.bean;

public class BaseModuleDataItemBean {
	public static final int SOURCE_FACEBOOK = 1;
	public static final int SOURCE_MOBILECORE = 2;

	private final int mOnlineAdvType;
	private final int mAdSource;

	public BaseModuleDataItemBean(int onlineAdvType, int adSource) {
		mOnlineAdvType = onlineAdvType;
		mAdSource = adSource;
	}

	public int getOnlineAdvType() {
		return mOnlineAdvType;
	}

	public int getAdSource() {
		return mAdSource;
	}
}
