/*
 * Holds the fields of one featured theme's detail reply from the server. The raw pics entries are
 * kept in mIconImgUrl, with their small and big parts split into the two parallel preview lists.
 */
package com.sytadex.go.touchhelperex.themescan.download.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A featured theme's detail as the theme detail server returns it (RecommendHelper).
 */
@SuppressWarnings("serial")
public class FeaturedThemeDetailBean extends BaseBean {
	public int mId;
	public String mName;
	public String mPackageName;
	public String mDownurl;
	public String mVersion;
	public String mVersionCode;
	public String mDevelop;
	public String mSummary;
	public String mDetail;
	public String mUpdateLog;
	public String mPayId;
	/**
	 * Raw list, with the element type not fixed here.
	 */
	public List mPayType;
	/**
	 * The "pics" entries, each "small##big".
	 */
	public List<String> mIconImgUrl;
	/**
	 * Small and big preview URLs, one per picture; filled by appending, so never null.
	 */
	public List mImgUrl = new ArrayList();
	/**
	 * Parallel to mImgUrl: the same index gives the big form of the same picture.
	 */
	public List mBigImgUrl = new ArrayList();
}
