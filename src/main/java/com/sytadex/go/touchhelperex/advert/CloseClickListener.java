/*
 * Handles a tap on an AdContainer's close button by hiding that container and then calling its
 * destroyAd.
 */
package com.sytadex.go.touchhelperex.advert;

import android.view.View;

/**
 * The close button of an AdContainer: hides the banner and releases it.
 */
class CloseClickListener implements View.OnClickListener {
	private final AdContainer container;

	CloseClickListener(AdContainer container) {
		this.container = container;
	}

	@Override
	public void onClick(View v) {
		// Hiding comes first, so the banner leaves the screen before destroyAd runs.
		container.setVisibility(View.GONE);
		container.destroyAd();
	}
}
