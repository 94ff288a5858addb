// Stand-in for the legacy Google AdMob SDK: an ad request and its error codes.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}
}
