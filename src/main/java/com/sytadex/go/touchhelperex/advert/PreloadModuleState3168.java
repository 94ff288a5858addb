package com.sytadex.go.touchhelperex.advert;

import com.sytadex.go.gostaticsdk.utiltool.DrawUtils;
import com.sytadex.go.utils.imageloader.RoundedBitmapProcessor;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * Slot state for modules other than 3168, with a 12 h lifetime, image fetching on every load and
 * no preloading.
 */
public class PreloadModuleState3168 extends AdSlot {
	private com.nostra13.universalimageloader.core.e.a coverOptions;
	private com.nostra13.universalimageloader.core.e.a iconOptions;

	public PreloadModuleState3168(int id) {
		super(id);
	}

	@Override
	public boolean isAdStale(AdWrapper adWrapper) {
		// 12 h = 43,200,000 ms, the same as AdWrapper's default.
		return adWrapper.isExpired(12 * 3600 * 1000);
	}

	@Override
	public boolean needsRefresh() {
		return true;
	}

	@Override
	public com.nostra13.universalimageloader.core.e.a getBannerOptions() {
		if (coverOptions == null) {
			// Cover is 272×140 dp with a 2 dp corner radius, matching getImageSize.
			coverOptions = new RoundedBitmapProcessor(
					DrawUtils.dip2px(2.0f),
					DrawUtils.dip2px(272.0f),
					DrawUtils.dip2px(140.0f)
			);
		}
		return coverOptions;
	}

	@Override
	public com.nostra13.universalimageloader.core.e.a getIconOptions() {
		if (iconOptions == null) {
			iconOptions = new RoundedBitmapProcessor(
					DrawUtils.dip2px(7.0f),
					DrawUtils.dip2px(56.0f),
					DrawUtils.dip2px(56.0f)
			);
		}
		return iconOptions;
	}

	@Override
	public ImageSize getImageSize() {
		// Built anew on each call, unlike the cached processors.
		return new ImageSize(DrawUtils.dip2px(272.0f), DrawUtils.dip2px(140.0f));
	}

	// 不做预加载
	@Override
	public boolean isCacheEnabled() {
		return false;
	}
}
