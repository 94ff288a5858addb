/*
 * The outcomes a SearchTask reports, none after the task is cancelled; onSearchSuccess only ever
 * gets pages with at least one city.
 */
package com.go.weather.search;

import com.go.weather.model.WeatherNode;

/**
 * Outcome of a SearchTask; called on the HTTP client's thread (or on the caller's when nothing is
 * sent).
 */
public interface SearchCallback {
	/**
	 * @param result one page: its children are CityInfo entries, isSelected() tells that a next page
	 *            exists, getParent() is the page before, getTitle() the keyword
	 * @param searchType the task's type (1 search, 2 next page, 3 browse)
	 */
	public void onSearchSuccess(WeatherNode result, int searchType);

	public void onNoNetwork();

	public void onServerError();

	/**
	 * A reply that parsed but held no cities, on a first page or a later one.
	 */
	public void onNoResult();
}
