package com.sytadex.go.touchhelperex.themescan.recommend;

import java.util.ArrayList;

/**
 * Receives the featured theme list once ThemeRecommendLoader has it from the theme store.
 */
public interface ThemeScanCallback {
	/**
	 * @param themes the DrawableItems of the list
	 * @param type the type the load was started with
	 */
	void onThemesLoaded(ArrayList themes, int type);
}
