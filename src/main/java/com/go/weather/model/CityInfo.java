/*
 * An immutable value holder for one city or browse entry. Every field is a string as the server
 * sent it, null where the reply had none, and getDisplayName joins the non-empty parts into one
 * label.
 */
package com.go.weather.model;

/**
 * One city of the weather server: its id, name, state (province or region), country and
 * coordinates, in that order in the constructor. An entry with no id and no name stands for a
 * country or a state while browsing.
 */
public class CityInfo {
	private String cityId;
	private String cityName;
	private String stateName;
	private String countryName;
	/**
	 * Coordinates stay strings; nothing here parses them.
	 */
	private String latitude;
	private String longitude;

	public CityInfo(String cityId, String cityName, String stateName, String countryName, String latitude,
			String longitude) {
		this.cityId = cityId;
		this.cityName = cityName;
		this.stateName = stateName;
		this.countryName = countryName;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public String getStateName() {
		return stateName;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	/**
	 * "City, State, (Country)", leaving out the parts that are empty.
	 */
	public String getDisplayName() {
		// A null name counts as empty. For example, name "Austin", state "" and country "US" give
		// "Austin, (US)": the empty state adds nothing.
		StringBuilder text = new StringBuilder(cityName != null ? cityName : "");
		if (stateName != null && stateName.length() > 0) {
			text.append(", ").append(stateName);
		}
		if (countryName != null && countryName.length() > 0) {
			text.append(", (").append(countryName).append(")");
		}
		return text.toString();
	}
}
