/*
 * One day's forecast entry, built with the no-argument constructor and then filled through
 * setters. Until set, the temperatures, precipitation and UV index read -10000; the day and night
 * weather, wind and description read "--"; and wind level and weather code read 1. Date, weekday
 * and lunar date get no default and stay null.
 */
package com.go.weather.model;

public class ForecastItem {
    private String date;
    private String weekday; 
    private String lunarDate; 
    private float highTemp ;
    private float lowTemp  ;

    private String dayWeather;
    private String nightWeather;
	@Deprecated
    private String iconText = "--";
    
    private String wind ;
    private int windLevel ;

    private String description;
	private float precipitation ;
	/**
	 * The UV index is an int here, while CurrentWeather keeps it as a float.
	 */
	private int uvIndex;
	private int weatherCode ;
	
	public ForecastItem() {
		
		dayWeather = "--";
		nightWeather = "--";
		highTemp = -10000;
		this.lowTemp = -10000;
		this.windLevel = 1;
		wind = "--";
		weatherCode = 1;
		description = "--";
		precipitation = -10000;
		uvIndex = -10000;
	}
	
	public void setPrecipitation(float p){
		this.precipitation = p;
	}
	
	
	public void setWeatherCode(int code){
		this.weatherCode = code;
	}

	public int getWeatherCode() {
		return weatherCode;
	}
	
	
	public void setWind(String w){
		this.wind = w;
	}
	
	public String getDayWeather() {
        return dayWeather;
    }

    public void setDayWeather(String dayWeather) {
        this.dayWeather = dayWeather;
    }
    
    
    public void setNightWeather(String night){
    	this.nightWeather = night;
    }
  
    public int getWindLevel() {
        return windLevel;
    }
    
    public void setWindLevel(int windlevel){
    	this.windLevel = windlevel;
    }
    
    public float getHighTemp() {
        return highTemp;
    }
    
    public void setHighTemp(float temp){
    	highTemp = temp;
    }
    
    public float getLowTemp() {
        return lowTemp;
    }
    
    public void setLowTemp(float temp){
    	lowTemp = temp;
    }
    
    
    public void setUvIndex(int index){
    	this.uvIndex = index;
    }
    
    public void setDate(String date){
    	this.date = date;
    }
    
    public void setWeekday(String w){
    	this.weekday = w;
    }

    /**
     * Returns null until setWeekday is called, since the constructor gives weekday no value.
     */
    public String getWeekday() {
        return weekday;
    }
    
    public void setLunarDate(String lunarDate){
    	this.lunarDate = lunarDate;
    }
}
