// Stand-in for the maker's ad SDK: the listener of a load.
package com.evrotia.commerce.ad.manager;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

public class AdSdkManager {
	public interface ILoadAdvertDataListener {
		void onAdInfoFinish(boolean isSuccess, AdModuleInfoBean adModuleInfo);

		void onAdImageFinish(AdModuleInfoBean adModuleInfo);

		void onAdFail(int statusCode);

		void onAdShowed(Object adObject);

		void onAdClicked(Object adObject);

		void onAdClosed(Object adObject);
	}
}
