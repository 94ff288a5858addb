package com.sytadex.go.touchhelperex.theme;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A theme entry describing a drawable resource, with preview URLs and sub items.
 */
public class DrawableItem  extends ThemeInfo{
	public String imagePath;
	public String category;
	public String tag;
	/**
	 * themecfg settingActivity: the theme's own settings activity.
	 */
	public String version2;
	public String subtitle;
	public int width;
	public int height;
	/**
	 * themecfg themeInfo, or the detail server's description.
	 */
	public String description2; 
	public String author2;
	public int count = 0;
	public int offset = 0;
	/**
	 * A featured theme's id at the store (mapid, the detail request's appid).
	 */
	public String url;
	private boolean loaded = false;
	/**
	 * themecfg hasSkin: the theme has a panel skin (panel.xml).
	 */
	public boolean selected = false;
	public List itemList;
	public Drawable icon;
	public String fontPath;
	/**
	 * themecfg minApplyVersion: the lowest host versionCode the theme runs with.
	 */
	public int iconResId ;
	/**
	 * themecfg needPaid (showTitle) and its freeForPrime attribute (showIcon).
	 */
	public boolean showIcon;
	public boolean showTitle;
	public String title2;
	/**
	 * themecfg pointStyleItems, as PictureItems; offered only with enabled2 (hasPoint).
	 */
	public List subItems;
	public boolean enabled2 = false;
	public int sortOrder = 0;
	public String mainViewPath;
	public String classDexName;
	public String picUrl;
	
	/**
	 * String fields start empty rather than null, and both lists start empty.
	 */
	public DrawableItem() {
		order = 0;
		packageName = "";
		title = "";
		fontPath = "";
		imagePath = ""; 
		category = "";
		tag = "";
		version2 = ""; 
		previewUrls = new ArrayList<String>();
		subItems = new ArrayList<DrawableItem>();
		sortOrder = 0;
	}
	/**
	 * Drops the icon reference and clears and nulls the preview list. getFirstPreview then returns
	 * null.
	 */
	public void releaseResources() {
		if(icon != null) {
			icon = null;
		}
		
		if (previewUrls != null) {
			previewUrls.clear();
			previewUrls = null;
		}
	}

	@Override
	public String getFirstPreview() {

		// Null when there are no previews or after releaseResources.
		return previewUrls != null && previewUrls.size() > 0 ? (String) previewUrls.get(0) : null;
	}

	@Override
	public String getKey() {
		// Built from packageName and author. For example "a.b" and "x" give "a.b_x", and a null
		// author gives "a.b_null".
		return packageName + "_" + author;
	}
}
