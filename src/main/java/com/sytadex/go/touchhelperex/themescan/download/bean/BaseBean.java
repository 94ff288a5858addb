/*
 * Serializable record of a function id, a length and a timestamp, all zero by default.
 */
package com.sytadex.go.touchhelperex.themescan.download.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class BaseBean implements Serializable{
	
	
	public int mFunId = 0;
	
	public int mLength = 0;
	
	public long mTimeStamp = 0;
	
	
}
