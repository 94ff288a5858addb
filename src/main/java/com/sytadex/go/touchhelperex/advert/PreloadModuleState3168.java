/*
 * Settings for the slot AdManager2 uses for every module id except 3168. Ads go stale after 12
 * hours, and images are always fetched when an ad is shown because needsRefresh is true.
 * Preloading is off, so showAd and getAd never queue a next ad for these modules. Banners load at
 * 272 x 140 dp and icons at 56 x 56 dp, each through a rounded-bitmap processor that is created
 * lazily and reused.
 */
package com.sytadex.go.touchhelperex.advert;

import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.go.utils.imageloader.RoundedBitmapProcessor;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class PreloadModuleState3168 extends AdSlot {
	private BitmapProcessor coverOptions;
	private BitmapProcessor iconOptions;

	public PreloadModuleState3168(int id) {
		super(id);
	}

	@Override
	public boolean isAdStale(AdWrapper adWrapper) {
		return adWrapper.isExpired(12 * 3600 * 1000);
	}

	@Override
	public boolean needsRefresh() {
		return true;
	}

	@Override
	public BitmapProcessor getBannerOptions() {
		if (coverOptions == null) {
			coverOptions = new RoundedBitmapProcessor(
					ScreenUtils.dipToPx(2.0f),
					ScreenUtils.dipToPx(272.0f),
					ScreenUtils.dipToPx(140.0f)
			);
		}
		return coverOptions;
	}

	@Override
	public BitmapProcessor getIconOptions() {
		if (iconOptions == null) {
			iconOptions = new RoundedBitmapProcessor(
					ScreenUtils.dipToPx(7.0f),
					ScreenUtils.dipToPx(56.0f),
					ScreenUtils.dipToPx(56.0f)
			);
		}
		return iconOptions;
	}

	@Override
	public ImageSize getImageSize() {
		return new ImageSize(ScreenUtils.dipToPx(272.0f), ScreenUtils.dipToPx(140.0f));
	}

	// 不做预加载
	@Override
	public boolean isCacheEnabled() {
		return false;
	}
}
