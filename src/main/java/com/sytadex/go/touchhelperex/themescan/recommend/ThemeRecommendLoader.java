/*
 * Serves recommended themes from a local XML cache, and fetches a single theme's detail in the
 * background. The cache is refreshed from the theme store when an hour has passed or when it is
 * empty. loadThemeList returns the cached list at once and, when a refresh runs, hands the fresh
 * list over later through ThemeScanCallback. requestThemeDetail posts a ThemeDetailRequest and
 * answers through a Handler message: what 1 carries a DrawableItem and what 2 means failure.
 */
package com.sytadex.go.touchhelperex.themescan.recommend;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;

import com.sytadex.go.touchhelperex.global.ExternalPaths;
import com.sytadex.go.touchhelperex.theme.DrawableItem;
import com.sytadex.go.touchhelperex.theme.ThemeDownloadManager;
import com.sytadex.go.touchhelperex.theme.ThemeStoreLoader;
import com.sytadex.go.touchhelperex.themescan.download.bean.FeaturedThemeDetailBean;
import com.sytadex.go.utils.ThrottleStore;
import com.sytadex.utils.net.NetCallback;
import com.sytadex.utils.net.request.HttpRequest;
import com.sytadex.utils.net.result.NetResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * @category 主题推荐加载器。
 *
 */
public class ThemeRecommendLoader {

	/**
	 * ThemeStoreLoader holds its listener weakly; this keeps the latest one alive until the reply
	 * comes.
	 */
	private static ThemeStoreLoader.ThemeListCallback storeCallback;
	
	/**
	 * 加载精品主题集合。
	 * */
	public static ArrayList loadThemeList(Context context, final ThemeScanCallback callback, final int type) {
		// The returned list holds only cached items; refreshed themes arrive only through
		// callback.onThemesLoaded with the same type.
		final ArrayList list = new ArrayList();		
		final String goThemesDir = ExternalPaths.GoThemePaths.goThemeDir;
		final String xmlPath = goThemesDir + "hot_theme.xml";
		final String defFontDir = goThemesDir + "themeIcon" + "/";
		final String language = ThemeCallbacks.getLanguage(context);
		
		// 首先到本地主题缓存路径下取推荐主题信息。
		RecommendXmlStore xmlStore = new RecommendXmlStore();
		xmlStore.loadThemeXml(context, xmlPath, list);
		
		// 缓存推荐主题信息的时间间隔。默认 60 * 60 * 1000 = 60分钟。
		final long INTERVAL = DateUtils.HOUR_IN_MILLIS;
		
		// 如果60分钟已经过去了。
		if (ThrottleStore.claimIfExpired("theme_request_key", INTERVAL)
				|| list.size() == 0) {
			
			// 创建访问网络主题加载的listener。
			// 原理是直接调用访问网络主题相关的业务逻辑，来成功将本地主题相关的内容更新。
			storeCallback = new ThemeStoreLoader.ThemeListCallback() {
						@Override
						public void onStart2() {}

						@Override
						public void onSuccess(List themeList) {
							// The store's items are copied into a new list. The list is saved as
							// version "1.2" XML only when it is non-empty, but it is passed to the
							// caller even when it is empty.
							ArrayList list = new ArrayList();
							Iterator<DrawableItem> itor = themeList.iterator();
							while (itor.hasNext()) {
								DrawableItem temp = (DrawableItem) itor.next();
								list.add(temp);
							}
							
							RecommendXmlStore xmlStore = new RecommendXmlStore();
							if(list != null && list.size() > 0) {
								xmlStore.saveThemeXml(list, xmlPath, language, "1.2");
							}

							callback.onThemesLoaded(list, type);
						}

						// On failure the caller gets no call at all, so it keeps only the cached
						// list it was given.
						@Override
						public void onFailure() {}
					};
			// The listener is registered before applyTheme starts the load, so the reply cannot
			// come before it is set.
			ThemeStoreLoader.getInstance().setListener(
					new WeakReference<ThemeStoreLoader.ThemeListCallback>(storeCallback));
			
			// 然后访问主题加载器开始加载主题。。。
			ThemeDownloadManager manager = ThemeDownloadManager.getInstance(context);
			manager.applyTheme(ThemeStoreLoader.getInstance());
		}
		
		return list;
	}
	
    /**
	 * <br>Function name: 请求网络获取主题详情
	 * <br>Description: <br>
	 * <br>Parameter:  appId：该主题的ID  localThemeScanId：未使用 handler：接收主题详情结果的回调
	 * <br>Return:DrawableItem：始终为null，结果通过handler返回
	 */
	public static DrawableItem requestThemeDetail(Context context, String appId, final int localThemeScanId, final Handler handler) {

		ThemeDetailRequest themeDetailRequest = new ThemeDetailRequest(context, 
				new NetCallback() {
					
					@Override
					public void onStart(HttpRequest request) {}
					
					@Override
					public void onFinish(HttpRequest request, NetResult result) {
						// Code 2 is the code JsonResponseOperator sets. A null payload or a
						// non-success reply still yields null from parseThemeDetail and so a
						// what-2 message.
						if(result == null) {
							sendThemeResult(null, handler);
						}else if(result.getCode() == 2) {
							JSONObject json = (JSONObject) result.getData();
							DrawableItem themeData = new DrawableItem();
							FeaturedThemeDetailBean themeBean = RecommendHelper.parseThemeDetail(json);
							themeData = themeBean != null ? toThemeBean(themeBean) : null;
							sendThemeResult(themeData, handler);
						}else {
							sendThemeResult(null, handler);
						}
					}

					@Override
					public void onException(HttpRequest request, int errorCode) {
						sendThemeResult(null, handler);
					}
				});
		themeDetailRequest.requestDetail(appId);
		return null;
	}
	
	/**
	 * A non-null result becomes what 1 with the item in obj, and a null result becomes what 2.
	 * When handler is null the message is simply not sent.
	 */
	public static void sendThemeResult(DrawableItem result, Handler handler) {
		Message msg = Message.obtain();
		if(result != null) {
			msg.obj = result;
			msg.what = 1;
		} else {
			msg.what = 2;
		}

		if(handler != null) {
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 将FeaturedThemeDetailBean实例转换到DrawableItem实例。
	 * 
	 * */
	private static DrawableItem toThemeBean(FeaturedThemeDetailBean themeBean) {
		DrawableItem themeData = new DrawableItem();
		themeData.version = 2;
		themeData.title = themeBean.mName;
		themeData.packageName = themeBean.mPackageName;
		themeData.downloadUrl = themeBean.mDownurl;
		themeData.title2 = themeBean.mPayId;
		themeData.itemList = themeBean.mPayType;
		themeData.tag = themeBean.mVersion;
		themeData.subtitle = themeBean.mVersionCode;
		// Developer, summary and detail go on separate lines, with the update log appended
		// straight after the detail, so the result reads "Dev\nSum\nDetailLog". A null field
		// appears as the text "null".
		themeData.description2 = themeBean.mDevelop + "\n" + themeBean.mSummary + "\n" + themeBean.mDetail + themeBean.mUpdateLog;
		themeData.previewUrls = themeBean.mImgUrl;
		return themeData;
	}
}
