// Stand-in for the maker's ad SDK: the parameters of a load.
package com.evrotia.commerce.ad.params;

import android.content.Context;

import com.evrotia.commerce.ad.manager.AdSdkManager;

public class AdSdkParamsBuilder {
	public final Context context;
	public final int moduleId;
	public final String tabCategory;
	public final AdSdkManager.ILoadAdvertDataListener listener;
	public final String buyUserChannel;
	public final Integer userFrom;
	public final int returnAdCount;
	public final int cdays;

	private AdSdkParamsBuilder(Builder b) {
		context = b.context;
		moduleId = b.moduleId;
		tabCategory = b.tabCategory;
		listener = b.listener;
		buyUserChannel = b.buyUserChannel;
		userFrom = b.userFrom;
		returnAdCount = b.returnAdCount;
		cdays = b.cdays;
	}

	public static class Builder {
		private final Context context;
		private final int moduleId;
		private final String tabCategory;
		private final AdSdkManager.ILoadAdvertDataListener listener;
		private String buyUserChannel;
		private Integer userFrom;
		private int returnAdCount;
		private int cdays;

		public Builder(Context context, int moduleId, String tabCategory, AdSdkManager.ILoadAdvertDataListener listener) {
			this(context, moduleId, null, null, tabCategory, listener);
		}

		public Builder(Context context, int moduleId, String buyUserChannel, Integer userFrom, String tabCategory,
				AdSdkManager.ILoadAdvertDataListener listener) {
			this.context = context;
			this.moduleId = moduleId;
			this.buyUserChannel = buyUserChannel;
			this.userFrom = userFrom;
			this.tabCategory = tabCategory;
			this.listener = listener;
		}

		public Builder returnAdCount(int count) {
			returnAdCount = count;
			return this;
		}

		public Builder buyuserchannel(String channel) {
			buyUserChannel = channel;
			return this;
		}

		public Builder cdays(int days) {
			cdays = days;
			return this;
		}

		public Builder isNeedDownloadBanner(boolean need) {
			return this;
		}

		public Builder isNeedDownloadIcon(boolean need) {
			return this;
		}

		public Builder isNeedPreResolve(boolean need) {
			return this;
		}

		public Builder isPreResolveBeforeShow(boolean need) {
			return this;
		}

		public Builder useThreadPool(boolean use) {
			return this;
		}

		public Builder needShownFilter(boolean need) {
			return this;
		}

		public AdSdkParamsBuilder build() {
			return new AdSdkParamsBuilder(this);
		}
	}
}
