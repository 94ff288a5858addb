/*
 * Node holding a title, selection and expansion flags, a parent link and a list of children. The
 * default constructor starts collapsed with an empty child list. The copy constructor builds an
 * expanded node with a new list that holds the same child objects as the given node, each cast to
 * CityInfo on the way.
 */
package com.go.weather.model;

import java.util.ArrayList;
import java.util.Iterator;

public class WeatherNode {
	@Deprecated
	private WeatherNode parent = null;
	private ArrayList children;
	private boolean selected=false;
	private boolean expanded = false;
	private String title = null;
	
	public WeatherNode() {
		children = new ArrayList();
	}

	public WeatherNode(WeatherNode mode) {
		children = new ArrayList();  
		expanded = true;
		if(mode!=null){
			ArrayList indexList = mode.getChildren();
			for(Iterator it  = indexList.iterator();it.hasNext();){
				// Throws ClassCastException if the source node holds any child that is not a
				// CityInfo.
				CityInfo cityInfo = (CityInfo) it.next();
				children.add(cityInfo);
			}
		}
	}			

	@Deprecated
	public WeatherNode getParent() {
		return parent;
	}

	/**
	 * The page shown before this one (the "previous page" row), or the level above while browsing.
	 */
	public void setParent(WeatherNode parent) {
		this.parent = parent;
	}

	/**
	 * Rebuilds the list if it is null, so callers always get a list they can add to.
	 */
	public ArrayList getChildren() {
		if (children == null)
		{
			children = new ArrayList();
		}
		return children;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setSelected(boolean bool) {
		this.selected = bool;
	}

	public boolean isExpanded() {
		return this.expanded;
	}

}
