/*
 * A region identified by an int code, with its own name, its parent's name, an enabled flag and
 * two lists, stations and cities, that are created when first requested. The constructor assigns
 * the code and both names through the setters, and enabled starts false.
 */
package com.go.weather.model;

import java.util.ArrayList;

public class WeatherRegion {
	private int regionCode;
	private String regionName;
	private String parentName;

	private ArrayList stations;
	private ArrayList cities;
	private boolean enabled;
	
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public WeatherRegion(int code, String name, String parentName) {
		super();
		setRegionCode(code);
		setRegionName(name);
		setParentName(parentName);
	}

	public int getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(int code) {
		this.regionCode = code;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	/**
	 * Like getCities, creates the list on first use, so neither getter returns null, and returns
	 * the same list on every call for callers to fill.
	 */
	public ArrayList getStations() {
		if (stations == null) {
			stations = new ArrayList();
		}
		return stations;
	}

	public ArrayList getCities() {
		if (cities == null) {
			cities = new ArrayList();
		}
		return cities;
	}

}
