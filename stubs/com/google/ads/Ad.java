// Stand-in for the legacy Google AdMob SDK (com.google.ads, not served): any ad.
package com.google.ads;

public interface Ad {
}
