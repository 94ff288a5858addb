/*
 * Holds the fixed AbTest base address that getBaseUrl returns.
 */
package com.syvato.notification.request;

/**
 * AbTest地址
 */
public class AbTestUrl {

	private static String url = "http://push.service.example/abtestcenter/";

	/**
	 * @return AbTest请求地址
	 */
	public static String getBaseUrl() {
		return url;
	}

}
