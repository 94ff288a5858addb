/*
 * Holds one tab's settings and derives its icon and label resources from the feature id. Both
 * constructors set the resources: the full one maps the given feature id, and the empty one keeps
 * -1. setFeatureId maps them again for the new id, while the other setters leave them unchanged.
 */
package com.sytadex.go.toucher.tab;

import com.sytadex.go.toucherpro.R;

public class TabItem {
	/**
	 * -1 means not set; until a feature id is given, iconRes and labelRes also stay -1.
	 */
	private int featureId = -1;
	private int tabIndex = -1;
	private int tabColor = -1;
	private boolean selected = false;
	private int iconRes = -1;
	private int labelRes = -1;
	
	public TabItem(){
	}
	
	/**
	 * isSeletered becomes the selected flag; the resources are derived from featureId.
	 */
	public TabItem(int featureId, int tabIndex, int tabColor, boolean isSeletered){
		this.featureId = featureId;
		this.tabIndex = tabIndex;
		this.tabColor = tabColor;
		this.selected = isSeletered;
		updateResources();
	}

	public int getFeatureId() {
		return featureId;
	}

	public void setFeatureId(int featureId) {
		this.featureId = featureId;
		updateResources();
	}
	
	public int getTabIndex() {
		return tabIndex;
	}
	
	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}
	
	public int getTabColor() {
		return tabColor;
	}

	public void setTabColor(int tabColor) {
		this.tabColor = tabColor;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getIconRes() {
		return iconRes;
	}
	
	public int getLabelRes() {
		return labelRes;
	}
	
	/**
	 * Feature ids 1 to 4 map to home, favor, switcher and weather. Any other id, including -1,
	 * falls back to the home icon and label.
	 */
	private void updateResources(){
		switch (featureId) {
		case 1:
			iconRes = R.drawable.tab_home_normal;
			labelRes = R.string.tab_home;
			break;
			
		case 2:
			iconRes = R.drawable.tab_favor_normal;
			labelRes = R.string.tab_favor;
			break;
			
		case 3:
			iconRes = R.drawable.tab_swither_normal;
			labelRes = R.string.tab_switch;
			break;
		
		case 4:
			iconRes = R.drawable.tab_weather_normal;
			labelRes = R.string.tab_weather;
			break;
			
		default:
			iconRes = R.drawable.tab_home_normal;
			labelRes = R.string.tab_home;
			break;
		}
	}
}
