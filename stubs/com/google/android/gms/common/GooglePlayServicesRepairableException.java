// Stand-in for Google Play services: thrown when they need an update the user can make.
package com.google.android.gms.common;

/**
 * Unlike the Play services exception, this carries no status code and no repair intent.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
