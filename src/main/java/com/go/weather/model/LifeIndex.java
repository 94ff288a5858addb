/*
 * Bundle of free-text living advice, covering cold risk, dressing, UV, car wash, exercise,
 * fishing, sunscreen and travel. Each field starts as null because no constructor or initializer
 * sets it, and each setter stores its argument as given.
 */
package com.go.weather.model;

public class LifeIndex {
	

	private String uvAdvice;
    
    private String coldRisk;
    private String carWash;
    private String sunscreen;
    private String exercise;
    private String dressing;
    private String fishing;
    private String travel;

	public void setColdRisk(String cold){
		coldRisk = cold;
	}
	public void setDressing(String dress){
		dressing = dress;
	}
	
	public void  setUvAdvice(String advice){
		uvAdvice = advice;
	}
	
	public void setCarWash(String carwash){
		carWash = carwash;
	}
	
	public void setExercise(String exercise){
		this.exercise = exercise;
	}
	
	
	public void setFishing(String fishing){
		this.fishing = fishing;
	}
	
	public void setSunscreen(String screen){
		sunscreen = screen;
	}
	
	public void setTravel(String travel){
		this.travel = travel;
	}
	
	
}
