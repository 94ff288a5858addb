/*
 * Orders AppItem objects for sorting: hidden items come before visible ones, then items sort by
 * title, ignoring case, within each group.
 */
package com.sytadex.go.touchhelperex.touchPoint.data;

import com.sytadex.go.touchhelperex.touchPoint.AppItem;

import java.util.Comparator;

/**
 * 桌面app项比较器：hidden的项排在前面，其余按标题排序
 */
public class PointItemComparator implements Comparator {

	@Override
	public int compare(Object object1, Object object2) {
		AppItem item1 = (AppItem) object1;
		AppItem item2 = (AppItem) object2;
		return compareItems(item1, item2);
	}

	public int compareItems(AppItem item1, AppItem item2) {
		// Example: a hidden "b" sorts before a visible "a", and two visible items "Mail" and
		// "maps" compare as "mail" against "maps", so "Mail" comes first.
		if (item1.hidden == item2.hidden) {
			return item1.title.compareToIgnoreCase(item2.title);
		} else if (item1.hidden) {
			return -1;
		} else if (item2.hidden) {
			return 1;
		}
		return 0;
	}
	
}
