/*
 * Describes a screen rectangle in fractions rather than pixels, so the same values fit any screen
 * size. All four fields start at 0, and the setters store values without range checks.
 */
package com.sytadex.go.touchhelperex.sidebar;

/**
 * The sidebar's touch area as fractions of the screen: left edge, top edge, width and height.
 * SidebarManager saves and loads one for each side.
 */
public class AreaInfo {
	private float leftRatio;
	private float topRatio;
	private float widthRatio;
	private float heightRatio;

	public float getLeftRatio() {
		return leftRatio;
	}

	public void setLeftRatio(float leftRatio) {
		this.leftRatio = leftRatio;
	}

	public float getTopRatio() {
		return topRatio;
	}

	public void setTopRatio(float topRatio) {
		this.topRatio = topRatio;
	}

	public float getWidthRatio() {
		return widthRatio;
	}

	public void setWidthRatio(float widthRatio) {
		this.widthRatio = widthRatio;
	}

	public float getHeightRatio() {
		return heightRatio;
	}

	public void setHeightRatio(float heightRatio) {
		this.heightRatio = heightRatio;
	}
}
