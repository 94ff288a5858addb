/*
 * Outcome of handling a response: an int code naming the kind of data, plus the data itself.
 */
package com.sytadex.utils.net.result;

public interface NetResult {
	public int getCode();
	
	public Object getData();
}
