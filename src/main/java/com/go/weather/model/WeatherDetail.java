/*
 * Plain holder for the detail values of one weather report, created empty and filled by setters.
 * Wind speed, UV index and air quality are kept as text here, though other model classes hold such
 * values as numbers, while humidity, pressure and visibility are ints. Nothing gets a default, so
 * an unset String field is null and an unset int is 0.
 */
package com.go.weather.model;

public class WeatherDetail {
	
	private  String sunrise;
	private  String sunset;
	
	
	private int humidity;
    private int pressure;
    private String weatherText;
    
    private String airQuality;
    
    private int visibility;
    private String moonPhase; 
    
    
    
    private String windDirection; 
    private String uvIndex;
    private String windSpeed;

	
	
	
	
	
	public WeatherDetail(){}

	
	
	public void  setWindSpeed(String windSpeed){
		this.windSpeed = windSpeed; 
	}
	

	public void  setWindDirection(String windDirection){
		this.windDirection = windDirection;
	}
	
	public void  setSunrise(String sunrise){
		this.sunrise = sunrise;
	}
	public void  setSunset(String sunset){
		this.sunset = sunset;
	}
	public void  setMoonPhase(String moonPhase){
		this.moonPhase = moonPhase;
	}
	
	public void  setPressure(int pressure){
		this.pressure = pressure;
	}
	public void setUvIndex(String uvIndex){
		this.uvIndex = uvIndex;
	}
	
	public void setAirQuality(String airquality){
		this.airQuality = airquality;
	}
	
	public void setHumidity(int humidity){
		this.humidity = humidity;
	}

	public void setWeatherText(String weatherText){
		this.weatherText = weatherText;
	}
	
	public void setVisibility(int v){
		this.visibility = v;
	}
	
}
