/*
 * Keeps per-category "marks" from the recommendation server in a private preferences file, and
 * turns a theme-detail JSON reply into a FeaturedThemeDetailBean. Types 0 to 3 map to fixed
 * preference keys in both saveRecommendMark and getRecommendMark, so the two branch chains must
 * stay in step. parseThemeDetail saves the reply's mark as type 3. It goes on through parseAppInfo
 * and buildDetailBean only when status and hasnew are both 1.
 */
package com.sytadex.go.touchhelperex.themescan.recommend;

import android.content.Context;

import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.mc.message.util.PrefsHelper;
import com.sytadex.go.touchhelperex.themescan.download.bean.FeaturedThemeDetailBean;
import com.sytadex.go.touchhelperex.themescan.utils.StringSplitUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecommendHelper {

	/**
	 * Save recommend mark.
	 */
	public static void saveRecommendMark(String mark, int type) {

		// A type outside 0 to 3 leaves markName null, and the value is still passed to
		// saveMarkValue with that null key.
		String markName = null;
		if (type == 0) {
			markName = "recommand_mark_widget";
		} else if (type == 1) {
			markName = "recommand_mark_wallpaper";
		} else if (type == 2) {
			markName = "recommand_mark_theme";
			// An empty or null theme mark also blanks the companion "key_all_theme_type" entry in
			// the same preferences file.
			if (mark == null || "".equals(mark)) {
				saveMarkValue("key_all_theme_type", "");
			}
		} else if (type == 3) {
			markName = "recommand_mark_theme_detail";
			// Likewise, an empty or null detail mark blanks "key_all_theme_detail_type" before the
			// mark itself is written.
			if (mark == null || "".equals(mark)) {
				saveMarkValue("key_all_theme_detail_type", "");
			}
		}

		saveMarkValue(markName, mark);

	}

	/**
	 * save mark value.
	 */
	private static void saveMarkValue(String key, String value) {
		Context ctx = TouchHelperApplication
				.getAppContext();
		// The shared PrefsHelper is reopened on the "recommand_mark_name" file before each write,
		// so this method does not rely on any earlier openPrefs call.
		PrefsHelper prefs = PrefsHelper.getInstance();
		prefs.openPrefs(ctx, Context.MODE_PRIVATE, "recommand_mark_name");
		prefs.putString(key, value);
	}

	/**
	 * Get recommend mark.
	 */
	public static String getRecommendMark(int type) {
		
		// An unknown type falls through with a null key, which is passed on to loadMarkValue.
		String markName = null;
		if (type == 0) {
			markName = "recommand_mark_widget";
		} else if (type == 1) {
			markName = "recommand_mark_wallpaper";
		} else if (type == 2) {
			markName = "recommand_mark_theme";
		} else if (type == 3) {
			markName = "recommand_mark_theme_detail";
		}

		return loadMarkValue(markName);
	}

	/**
	 * load mark value.
	 */
	public static String loadMarkValue(String key) {
		Context ctx = TouchHelperApplication
				.getAppContext();
		PrefsHelper prefs = PrefsHelper.getInstance();
		prefs.openPrefs(ctx, Context.MODE_PRIVATE, "recommand_mark_name");
		// Returns "" when the key has never been stored.
		String value = prefs.getString(key, "");
		return value;
	}
	
	/**
	 * Each field is copied with an opt getter, so an absent key becomes 0 or "" rather than
	 * throwing. Only a null object returns null.
	 */
	private static AppInfo parseAppInfo(JSONObject obj, boolean useAppTypePrefix) {
		if (obj == null) {
			return null;
		}
		
		AppInfo appInfo = new AppInfo();
		appInfo.appId = obj.optInt("appid");
		appInfo.packName = obj.optString("packname");
		appInfo.name = obj.optString("name");
		appInfo.icon = obj.optString("icon");
		appInfo.version = obj.optString("version");
		appInfo.versionCode = obj.optString("versioncode");
		appInfo.size = obj.optString("size");
		appInfo.aType = obj.optString("atype");
		appInfo.isFree = obj.optInt("isfree");
		appInfo.price = obj.optString("price");
		appInfo.grade = obj.optInt("grade");
		appInfo.downloadCount = obj.optString("downloadcount");
		appInfo.support = obj.optString("support");
		appInfo.developer = obj.optString("developer");
		appInfo.summary = obj.optString("summary");
		appInfo.detail = obj.optString("detail");
		appInfo.updateLog = obj.optString("updatelog");
		appInfo.downloadType = obj.optInt("downloadtype");
		appInfo.downloadUrl = obj.optString("downloadurl");
		appInfo.pics = obj.optString("pics");
		appInfo.recmdId = obj.optString("recmdid");
		appInfo.cBack = obj.optInt("cback");
		appInfo.cBackType = obj.optInt("cbacktype");
		appInfo.cBackUrl = obj.optString("cbackurl");
		appInfo.remdMsg = obj.optString("remdmsg");
		appInfo.typeInfo = obj.optString("typeinfo");
		appInfo.appType = obj.optInt("apptype");
		// "paytype" holds several pay types joined by "#"; it is split into a list, so "a#b"
		// becomes [a, b].
		appInfo.payTypes = StringSplitUtils.splitToList(obj.optString("paytype"), "#");		
		appInfo.payId = obj.optString("payid");
		appInfo.resourceUrl = obj.optString("resourceurl");
		appInfo.detailStyle = obj.optInt("detailstyle");
		appInfo.tag = obj.optString("tag");
		appInfo.icBackUrl = obj.optString("icbackurl");
		appInfo.jfType = obj.optInt("jftype");
		appInfo.jf = obj.optInt("jf");
		appInfo.mgcBackUrl = obj.optString("mgcbackurl");
		appInfo.webview = obj.optString("webview");
		appInfo.author = obj.optString("author");
		appInfo.ccount = obj.optString("ccount");		
		appInfo.dirStr = obj.optString("dirstr");		
		
		return appInfo;
	}
	
	
	/**
	 * The get getters throw on any missing key ("result", "hasnew", "mark", "appinfo" or
	 * "status"), and the catch then returns null. The mark is saved before appinfo and status are
	 * read, so a reply with a mark but no appinfo still updates the stored type-3 mark.
	 */
	public static FeaturedThemeDetailBean parseThemeDetail(JSONObject json) {
		if (json == null) {
			return null;
		}

		// Null unless the reply carries a new detail, so the detail screen shows its failure toast.
		FeaturedThemeDetailBean themeBean = null;
		try {
			JSONObject result = json.getJSONObject("result");
			int hasnew = json.getInt("hasnew");
			saveRecommendMark(json.getString("mark"), 3);
			JSONObject appinfo = json.getJSONObject("appinfo");
			int status = result.getInt("status");			
			// A success status with hasnew 0 leaves themeBean null, for example when the server
			// has nothing new.
			if (status == 1 && hasnew == 1) {
				AppInfo appInfo = RecommendHelper.parseAppInfo(appinfo, false);
				if (appInfo != null) {
					themeBean = buildDetailBean(appInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return themeBean;
	}
	
	/**
	 * <br>
	 * Function name: buildDetailBean Description: 将回复数据保存到bean里面 <br>
	 * Parameter: appInfo:数据文件 <br>
	 * Return:FeaturedThemeDetailBean：主题对象 <br>
	 */
	private static FeaturedThemeDetailBean buildDetailBean(AppInfo appInfo) {
		// "pics" is split twice: first into entries on "@@", then each entry on "##" into a small
		// and a big image URL. For "a##A@@b", mImgUrl becomes [a, b] and mBigImgUrl becomes [A,
		// null].
		if (appInfo != null) {
			FeaturedThemeDetailBean themeDetail = new FeaturedThemeDetailBean();
			themeDetail.mId = appInfo.appId;
			themeDetail.mPayType = appInfo.payTypes;
			themeDetail.mIconImgUrl = StringSplitUtils.splitToList(appInfo.pics,
					"@@");
			List<String> urls = new ArrayList<String>(2);
			if (themeDetail.mIconImgUrl != null) {
				for (int index = 0; index < themeDetail.mIconImgUrl.size(); index++) {
					urls = StringSplitUtils.splitToList(themeDetail.mIconImgUrl
							.get(index), "##");
					// A missing part is added as null rather than skipped, so mImgUrl and
					// mBigImgUrl stay index-aligned with mIconImgUrl.
					themeDetail.mImgUrl.add(urls.size() > 0 ? urls.get(0) : null);
					themeDetail.mBigImgUrl.add(urls.size() > 1 ? urls.get(1)
							: null);
				}
			}
			themeDetail.mDownurl = appInfo.downloadUrl;
			themeDetail.mName = appInfo.name;
			themeDetail.mPackageName = appInfo.packName;

			themeDetail.mPayId = appInfo.payId;
			themeDetail.mPayType = appInfo.payTypes;

			themeDetail.mVersion = appInfo.version;
			themeDetail.mVersionCode = appInfo.versionCode;
			themeDetail.mDevelop = appInfo.developer;
			themeDetail.mSummary = appInfo.summary;
			themeDetail.mDetail = appInfo.detail;
			themeDetail.mUpdateLog = appInfo.updateLog;
			return themeDetail;
		} else {
			return null;
		}
	}
}
