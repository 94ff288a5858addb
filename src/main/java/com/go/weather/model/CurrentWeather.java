/*
 * Mutable snapshot of current conditions for one city, made with the no-argument constructor and
 * then filled field by field through setters. Each field holds whatever its setter last received,
 * with no range checks, so a maintainer must keep units and scales consistent at the call sites.
 */
package com.go.weather.model;

public class CurrentWeather {
    
    private String weatherDesc;
    private String sunrise;
    private String sunset;
    private String city;
	private  float temperature;
    
	private  int dewPoint;

	private float precipitation;
	private float visibility;
	private int windLevel     ;
	/**
	 * These initializers, like those on windSpeed and humidity, are overwritten by the
	 * constructor, so a default changed here alone has no effect.
	 */
	private int windScale = 1;
	private float windSpeed = -10000;

     
   
    private int airQuality; 
    private int rainfall;
    private int snowfall;
    
    private float maxTemp;
    private float minTemp;
    private float apparentTemp;
    private float rainChance;
    private float uvIndex;



    @Deprecated
    private String iconName;
	private int airQualityIndex;
	
	/**
	 * Public and never assigned by this class, so it stays null until a caller sets a LifeIndex;
	 * read it with a null check.
	 */
	public LifeIndex details;
	
	private int cloudCover;
	private float humidity = -10000;

	private int lunarDay;
	private int solarTerm;
	/** Weather code 1 to 8, as ForecastItem's; 1 (unknown) until set. */
	private int weatherCode = 1;
	

	public CurrentWeather() {
		
		// Every numeric reading starts at -10000 and every text field at "--", except wind level
		// and wind scale, which start at 1; these values stay until a setter replaces them, so
		// readers must compare against them to tell a missing reading from a real one.
		weatherDesc = "--"; 
		windScale = 1;    
		temperature = -10000;
		dewPoint = -10000;
		humidity = -10000;
		visibility = -10000;
		windSpeed = -10000;
		precipitation = -10000;
		uvIndex = -10000; 
		apparentTemp = -10000;
		rainChance = -10000;
		maxTemp = -10000;
		minTemp = -10000; 
		sunrise = "--";
		sunset = "--";
		airQualityIndex = -10000;
		city = "--";
		iconName = "--";
		windLevel = 1;
		airQuality = -10000;
		cloudCover = -10000;
		rainfall   = -10000;
		snowfall   = -10000;
		lunarDay = -10000;
		solarTerm = -10000;
		
		
	}
	
	
	public void setCloudCover(int cloud){
		cloudCover = cloud;
	}
	
	
	public void setRainfall(int rain){
		this.rainfall = rain;
	}
	
	public void setSnowfall(int snow){
		this.snowfall = snow;
	}
	
	public void setLunarDay(int day){
		this.lunarDay = day;
	}
	
	public void setSolarTerm(int term){
		this.solarTerm = term;
	}

	public void setMaxTemp(float maxTemp){
		this.maxTemp = maxTemp;
	}

	public float getMaxTemp() {
		return maxTemp;
	}

	public float getMinTemp() {
		return minTemp;
	}

	public void setWeatherCode(int code) {
		this.weatherCode = code;
	}

	public int getWeatherCode() {
		return weatherCode;
	}
	
    public void setRainChance(float rainChance){
    	this.rainChance = rainChance;
    }
    
    public void setUvIndex(float uvIndex){
    	this.uvIndex = uvIndex;
    }
    
    public void setApparentTemp(float apparentTemp){
    	this.apparentTemp = apparentTemp;
    }
	
	
	
	public void setWindLevel(int level){
		this.windLevel = level;
	}
	
	public void  setWindSpeed(float winSpeed){
		this.windSpeed  = winSpeed; 
	}
	
	public int getWindScale() {
		return windScale;
	}
	
	public void setWindScale(int scale){
		this.windScale = scale;
	}
	
	public float getHumidity() {
		return humidity;
	}

	public void setHumidity(float humidity) {
		this.humidity = humidity;
	}

	public void setAirQualityIndex(int index){
		this.airQualityIndex = index;
	}
	
	public void setCity(String city){
		this.city = city;
	}
	
	public void setWeatherDesc(String desc){
		weatherDesc = desc;
	}
	
  public String getWeatherDesc() {
      return weatherDesc;
  }
  
  
  public void setSunrise(String sunrise){
	  this.sunrise  = sunrise;
  }
  
  public void setSunset(String sunset){
	  this.sunset = sunset;
  }

	public void setPrecipitation(float precipitation){
		this.precipitation = precipitation;
	}

  public float getVisibility() {
      return visibility;
  }


	public void setVisibility(float visibility){
		this.visibility = visibility;
	}
	
  public float getTemperature() {
      return temperature;
  }

  public void setTemperature(float temperature) {
      this.temperature = temperature;
  }


  /**
   * Dew point is kept as a whole number, unlike the float temperature fields, so a fractional
   * reading must be converted before it is passed in.
   */
  public void setDewPoint(int dew_point){
	  this.dewPoint = dew_point;
  }
    
  public void setMinTemp(float t){
	  minTemp =t;
  }
  public void setAirQuality(int airquality){
	  this.airQuality = airquality;
  }
}
