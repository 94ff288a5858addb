// Stand-in for the legacy Google AdMob SDK: a banner size.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
