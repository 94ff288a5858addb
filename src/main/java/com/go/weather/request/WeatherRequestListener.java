/*
 * Callbacks through which WeatherRequester reports a request's outcome; list is always the
 * one-element list holding the requested WeatherInfo.
 */
package com.go.weather.request;

import com.go.weather.model.WeatherInfo;

import java.util.List;

/**
 * Outcome of a WeatherRequester; list holds the WeatherInfo that was asked for.
 */
public interface WeatherRequestListener {
	/** No network: nothing was asked. */
	public void onUpdateCanceled(List list);

	/** The same city is being asked already; this request was dropped. */
	public void onUpdating(List list);

	/**
	 * weather is the same object the requester was built with, already filled from the reply.
	 */
	public void onWeatherReceived(WeatherInfo weather, List list);

	/** The server did not answer, or answered with an error or a reply that could not be read. */
	public void onUpdateError(List list);
}
