/*
 * Builds a 28-slot switch id array from SwitchManager.itemOrder, and passes item lookups and theme
 * updates to a SwitchManager created for the given context.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.content.Context;

import com.sytadex.go.touchhelperex.switcher.SwitchManager;
import com.sytadex.go.toucher.tab.theme.bean.ElementAttributes.ThemeIconConfig;

public class SwitchTable {
	
	private SwitchManager dataSource;
	private int extraIndex = 6;
	private int[] switchIds;
	
	public SwitchTable (Context context, boolean hasProVersion) {
		switchIds = new int[28];
		dataSource = new SwitchManager(context, hasProVersion);
		int length = SwitchManager.itemOrder.length;
		for (int i = 0; i < length; i++) {
			switchIds[i] = SwitchManager.itemOrder[i];
		}
		// The ids at indexes 6 and 7 move to the two slots after the copied list, and their old
		// slots become 0. With 20 ordered ids they land at 20 and 21, so the copy only fits while
		// itemOrder has at most 26 entries.
		switchIds[length] = switchIds[extraIndex];
		switchIds[length + 1] = switchIds[extraIndex + 1];
		switchIds[extraIndex] = 0;
		switchIds[extraIndex + 1] = 0;
	}
	public SwitchManager.SwitchItem getItem (int index) {
		return dataSource.getItem(index);
	}
	
	public void handleEvent(ThemeIconConfig themeConfig) {
		if (dataSource != null) {
			dataSource.updateTheme(themeConfig);
		}
	}
}
