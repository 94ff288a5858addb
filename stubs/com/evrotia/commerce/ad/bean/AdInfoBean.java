// Stand-in for the maker's ad SDK: one offline ad.
package com.evrotia.commerce.ad.bean;

public class AdInfoBean {
	private final int mMapId;
	private final String mName;
	private final String mIcon;
	private final String mBanner;
	private final String mDetail;
	private final String mRemdMsg;

	public AdInfoBean(int mapId, String name, String icon, String banner, String detail, String remdMsg) {
		mMapId = mapId;
		mName = name;
		mIcon = icon;
		mBanner = banner;
		mDetail = detail;
		mRemdMsg = remdMsg;
	}

	public int getMapId() {
		return mMapId;
	}

	public String getName() {
		return mName;
	}

	public String getIcon() {
		return mIcon;
	}

	public String getBanner() {
		return mBanner;
	}

	public String getDetail() {
		return mDetail;
	}

	public String getRemdMsg() {
		return mRemdMsg;
	}
}
