// Stand-in for the Facebook Audience Network SDK (the version whose API the app calls is not served):
// any ad.
package com.facebook.ads;

public interface Ad {
}
