/*
 * Fixed pair of a code and an untyped payload, both set once in the constructor; the response
 * handlers use code 1 for bytes, 2 for a stream and 3 for a string.
 */
package com.sytadex.utils.net.result;

public class SimpleNetResult implements NetResult {
	
	private int code;
	
	private Object data;

	public SimpleNetResult(int code, Object data) {
		this.code = code;
		this.data = data;
	}

	@Override
    public int getCode() {
	    return code;
    }

	@Override
    public Object getData() {
	    return data;
    }

}
