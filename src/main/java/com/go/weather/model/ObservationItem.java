/*
 * One timed observation record: the no-argument constructor seeds defaults and the setters
 * overwrite them one by one. Temperature, visibility, dew point, pressure and humidity begin at
 * -10000; weather, observation time and wind direction begin at "--"; and wind level and weather
 * code begin at 1.
 */
package com.go.weather.model;

public class ObservationItem {
	private int dewPoint;
	private float visibility;
	private int windLevel ;
	private float humidity ;
	@Deprecated
	private String updateText = "--";
	private String weather ;
	private String observeTime ;
	/**
	 * Temperature is an int here, whereas CurrentWeather stores it as a float, so a float reading
	 * must be converted to int before setTemperature accepts it.
	 */
	private int temperature;
    private int weatherCode ;
    private int pressure ;
    private String windDirection;
	
    public ObservationItem() {
    	temperature = -10000;
        weather = "--";
        visibility = -10000;
        dewPoint = -10000;
        windDirection = "--";
        windLevel = 1;
        observeTime = "--";
        weatherCode = 1;
        pressure = -10000;
    	humidity = -10000;
    }
    
    
    
    public void setWindLevel(int windlevel){
    	windLevel = windlevel;
    }
    
    public void setHumidity(float humid){
    	humidity = humid;
    }
    
    public void setObserveTime(String time){
    	observeTime = time;
    }
    
    public void setWindDirection(String direction){
    	windDirection = direction;
    }
    
    public void setTemperature(int temp){
    	temperature = temp;
    }
    
    public void setWeather(String weather){
    	this.weather = weather;
    }
    
    public void setVisibility(float visibility){
    	this.visibility  = visibility;
    }
    
    public void setDewPoint(int point){
    	this.dewPoint = point;
    }
    
    public void setWeatherCode(int weatherCode){
    	this.weatherCode = weatherCode;
    }
    
    public void setPressure(int pressure){
    	this.pressure = pressure;
    }
    
}
