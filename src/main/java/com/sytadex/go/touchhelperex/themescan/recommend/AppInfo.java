/*
 * Holds one app or theme from a recommended-app server reply, with each field named after its key
 * in the reply. No logic lives here: fields are filled from the parsed reply and read by the code
 * that shows or downloads the theme.
 */
package com.sytadex.go.touchhelperex.themescan.recommend;

import java.util.List;

/**
 * One app (theme) of a recommended-app server reply, under the reply's own keys (RecommendHelper).
 */
public class AppInfo {
	/**
	 * Numeric fields are ints, while most counts and versions arrive as strings and are kept as
	 * such.
	 */
	public int appId;
	public String packName;
	public String name;
	public String icon;
	public String version;
	public String versionCode;
	public String size;
	public String aType;
	public int isFree;
	public String price;
	public int grade;
	public String downloadCount;
	public String support;
	public String developer;
	public String summary;
	public String detail;
	public String updateLog;
	public int downloadType;
	public String downloadUrl;
	public String pics;
	public String recmdId;
	public int cBack;
	public int cBackType;
	public String cBackUrl;
	public String remdMsg;
	public String typeInfo;
	public int appType;
	public List payTypes;
	public String payId;
	public String resourceUrl;
	public int detailStyle;
	public String tag;
	public String icBackUrl;
	public int jfType;
	public int jf;
	public String mgcBackUrl;
	public String webview;
	public String author;
	public String ccount;
	public String dirStr;
}
