/*
 * Holds one process-wide list of DrawableItem themes. loadThemes takes a list from
 * ThemeManager.scanThemes and stores it through setThemeList. As an EventDispatcher listener,
 * onEvent replaces the list when event 3 carries a list in desc. Lists go through
 * removeHiddenThemes before they are stored, and null or empty results keep the old list.
 */
package com.sytadex.go.touchhelperex.themescan;

import android.content.Context;

import com.sytadex.go.touchhelperex.theme.DrawableItem;
import com.sytadex.go.touchhelperex.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 管理扫描得到的主题列表，并在扫描事件回调时更新
 * 
 */
public class ThemeListManager implements EventDispatcher.Listener {

	private static ThemeListManager instance = null;
	private ThemeManager themeManager;
	private Context context;
	private ArrayList themeList = null;

	private ThemeListManager(Context context) {
		this.context = context;
		themeManager = ThemeManager.getInstance();
		themeList = new ArrayList();
	}

	/**
	 * Only the first caller's context is kept; contexts passed later are ignored.
	 */
	public static synchronized ThemeListManager getInstance(Context context) {
		if (instance == null) {
			instance = new ThemeListManager(context);
		}
		return instance;
	}

	public ArrayList getThemeList() {
		return themeList;
	}

	public void loadThemes() {
		ArrayList themes = themeManager.scanThemes(context, 0, this);
		setThemeList(themes);
	}

	public void setThemeList(ArrayList list) {

		removeHiddenThemes(list, 1);
		// A null or empty result leaves the previous list in place; every kept item gets source
		// kind 2 (remote).
		if (list != null && list.size() > 0) {
			DrawableItem info;
			for (Iterator itr = list.iterator(); itr.hasNext();) {
				info = (DrawableItem) itr.next();
				info.version = 2;
			}
			// Stores the caller's list itself, so later changes the caller makes show through
			// getThemeList.
			this.themeList = list;
		}

	}

	private void applyThemeList(ArrayList list, int eventId) {
		if (list != null && !list.isEmpty()) {
			// The flag is inverted: status 0 maps to 1, so only status 0 filters; any other status
			// stores the list unfiltered.
			removeHiddenThemes(list, eventId == 0 ? 1 : 0);
			themeList = list;
		}

	}

	private void removeHiddenThemes(ArrayList list, int eventId) {
		if (list != null && list.size() > 0
				&& eventId == 1) {
			// Advances i only when nothing was removed, so the item shifted into slot i is still
			// checked. For example, in [a,b] with a removed, i stays 0 for b.
			for (int i = 0; i < list.size();) {
				DrawableItem info = (DrawableItem) list.get(i);
				boolean status = ThemeManager.isThemeValid(
						context, info.packageName);
				if (status) {
					list.remove(i);
				} else {
					++i;
				}
			}
		}
	}

	public void clearThemeList() {
		if (themeList != null) {
			themeList.clear();
		}
	}

	@Override
	public void onEvent(int whichEvent, final int eventId, final Object param,
			Object desc) {
		switch (whichEvent) {
		case 3: {
			if (desc != null) {
				applyThemeList((ArrayList) desc, eventId);
			}
		}
			break;
		}
	}

}
