/*
 * Loads the recommended theme list and, in the loader's callback, works out which themes are new
 * to the user. A theme counts as new when its package name is neither in the feature record file
 * nor in the theme manager's theme map. Packages in the map but not yet recorded are appended to
 * the record, and the new packages go to the theme manager as its package list.
 */
package com.sytadex.go.touchhelperex.theme;

import android.content.Context;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.touchhelperex.global.ExternalPaths;
import com.sytadex.go.touchhelperex.global.PathConstants;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.themescan.EventDispatcher;
import com.sytadex.go.touchhelperex.themescan.recommend.ThemeRecommendLoader;
import com.sytadex.go.touchhelperex.themescan.recommend.ThemeScanCallback;
import com.sytadex.go.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Background utility that fetches recommended themes and records new entries.
 */
public class ThemeBannerScanner extends EventDispatcher {
	private Context context = null;

	private final static String themeBannerCatchFile = ExternalPaths.GoThemePaths.goThemeDir + "ThemeBannerCatch.xml";
	private final static String lockerBannerCatchFile = ExternalPaths.GoThemePaths.goThemeDir + "LockerBannerCatch.xml";
	private final static String specThemeCatchFile = ExternalPaths.GoThemePaths.goThemeDir + "SpecThemeCatch.xml";
	private final static String specThemeCatchFileAlt = ExternalPaths.GoThemePaths.goThemeDir + "SpecThemeCatch.xml";

	public ThemeBannerScanner(Context context) {
		this.context = context;
	}

	/**
	 * Returns whatever the loader returns; saving happens separately, in the callback, with the
	 * list the loader delivers there.
	 */
	public ArrayList scanThemes() {
		ArrayList output = new ArrayList();

		output = ThemeRecommendLoader.loadThemeList(TouchHelperApplication.getAppContext(), new ThemeScanCallback() {
			@Override
			public void onThemesLoaded(ArrayList themes, int tag) {
				saveNewThemes(themes);
			}
		}, 0);

		return output;
	}
	
    private void saveNewThemes(ArrayList themes) {
		// A null or empty list leaves the record, the package list and the statistics untouched.
		if (themes != null && themes.size() > 0) {
			// Read out the already-known objects
			String oldRec = AndroidUtils.readFile(TouchHelperApplication.getAppContext(),
					PathConstants.ToucherPaths.featureThemeDataPath);
			StringBuffer strbuff = new StringBuffer();

			ArrayList findNews = new ArrayList();
			ArrayList packageList = new ArrayList();
			TreeMap themesExist = 
				ThemeManager.getInstance().loadThemeMap(TouchHelperApplication.getAppContext());
			for (int i = 0; i < themes.size(); i++) {
				DrawableItem themeInfo = (DrawableItem)themes.get(i);
				if (themeInfo != null && themeInfo.packageName != null) {
					// The record is one slash-separated string checked by substring, so any
					// package name already in it is skipped before the theme map is consulted.
					if (!oldRec.contains(themeInfo.packageName)) {
						if (!themesExist.containsKey(themeInfo.packageName)) { 
							findNews.add(themeInfo);
							packageList.add(themeInfo.packageName);
						} else {
							// Only packages found in the theme map are written to the record; new
							// ones are not, so a later scan finds them again while they are still
							// absent from the map.
							strbuff.append(themeInfo.packageName).append("/");
						}
					} 
				} 
			}
			
			// Record the packages that are already present
			AndroidUtils.appendToFile(context,
					PathConstants.ToucherPaths.featureThemeDataPath, strbuff.toString());

			int newNum = findNews.size();
		    ThemeManager.getInstance().setPackageList(packageList);
			// The count of new themes is sent with the statistics message, including zero when
			// none were found.
			StatisticsAgent.sendMessage(12, this, 72, newNum, new Object[0]);
		}
    }
}
