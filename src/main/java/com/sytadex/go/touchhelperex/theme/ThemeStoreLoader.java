/*
 * Fetches the featured theme list from a remote theme store and delivers it through a
 * ThemeListCallback. As a ResourceProvider it builds an HttpRequest whose parameters wrap device
 * information and the theme module id. The request's callback forwards start, failure and the
 * gzip-decoded response to a listener held in a WeakReference. handleResponse checks the status,
 * picks the module's block out of "datas" and turns its contents into DrawableItem objects through
 * parseThemes, keeping the list in themes. One lazily created instance holds the application
 * context and the current listener, so setListener must be called before the request runs for any
 * result to be delivered.
 */
package com.sytadex.go.touchhelperex.theme;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.go.gostaticsdk.utiltool.Machine;
import com.sytadex.go.touchhelperex.advert.AdManager;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.themescan.recommend.ThemeCallbacks;
import com.sytadex.go.toucher.app.AppUtils2;
import com.sytadex.go.toucher.network.GzipResponseHandler;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.utils.net.NetCallback;
import com.sytadex.utils.net.request.HttpRequest;
import com.sytadex.utils.net.result.NetResult;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeStoreLoader implements ThemeDownloadManager.ResourceProvider {

	/**
	 * Used both as the moduleId request parameter and as the key of the module block in the
	 * response's "datas" object, so the two stay in step.
	 */
	private final static int MODULE_ID_THEME = 329; // 主题
	/**
	 * Every callback checks get() for null and silently drops the event when the listener has been
	 * collected.
	 */
	private WeakReference listener;
	private List themes;
	private Context context;
	private static ThemeStoreLoader instance;

	/**
	 * Created lazily on first call, with a second check under the class lock so concurrent first
	 * calls build only one instance.
	 */
	public static ThemeStoreLoader getInstance() {
		if (instance == null) {
			synchronized (ThemeStoreLoader.class) {
				if (instance == null) {
					instance = new ThemeStoreLoader();
				}
			}
		}
		return instance;
	}

	private ThemeStoreLoader() {
		// The application context is kept rather than the caller's, since the singleton is held in
		// a static field.
		this.context = TouchHelperApplication.getAppContext().getApplicationContext();
	}

	public void setListener(WeakReference listener) {
		this.listener = listener;
	}

	@Override
	public HttpRequest obtainResource(Context context) {
		HttpRequest request = null;
		try {
			request = new HttpRequest(
					"http://themes.example/launcherzthemestore/common?funid=1",
					new NetCallback() {

						@Override
						public void onStart(HttpRequest arg0) {
							if (listener != null && listener.get() != null) {
								((ThemeListCallback) listener
										.get()).onStart2();
							}
						}

						@Override
						public void onFinish(HttpRequest arg0,
								NetResult arg1) {
							// A response counts only when it has non-null data and code 3; the
							// data is then treated as the response text.
							if (arg1 != null && arg1.getData() != null
									&& arg1.getCode() == 3) {
								String data = (String) arg1.getData();
								handleResponse(data);
							} else {
								if (listener != null && listener.get() != null) {
									((ThemeListCallback) listener.get()).onFailure();
								}
							}
						}

						@Override
						public void onException(HttpRequest arg0,
								int arg1) {
							if (listener != null && listener.get() != null) {
								((ThemeListCallback) listener.get()).onFailure();
							}
						}
					});

			request.setProtocol(1);

			// The device header and module id travel as one JSON string in the "data" parameter,
			// while pkey and sign are sent empty.
			JSONObject jsonObject = buildParams();
			HashMap paramMap = new HashMap();
			paramMap.put("handle", "0");
			paramMap.put("data", jsonObject.toString());
			paramMap.put("pkey", "");
			paramMap.put("sign", "");
			paramMap.put("shandle", "1");
			request.setParamMap(paramMap);

			// 设置返回数据类型
			request.setOperator(new GzipResponseHandler());

			// 设置网络访问的超时时间
			request.setTimeoutValue(5000);
			// 设置http数据传送的超时时间
			request.setSocketTimeoutValue(6000);
		} catch (Exception e) {
			e.printStackTrace();
			request = null;
		}
		return request;
	}

	/**
	 * Synchronized so that overlapping responses do not interleave their writes to themes.
	 */
	private synchronized void handleResponse(String response) {
		try {
			JSONObject object = new JSONObject(response);
			JSONObject result = object.optJSONObject("result");
			// optJSONObject returns null for a missing "result", "datas" or module block, and the
			// following call then throws; the catch below turns that into onFailure.
			int status = result.optInt("status");

			if (status != 1) {
				// 无数据
				if (listener != null && listener.get() != null) {
					((ThemeListCallback) listener.get()).onFailure();
				}
				return;
			}

			JSONObject datas = object.optJSONObject("datas");
			JSONObject data_key_329 = datas.optJSONObject(""
					+ MODULE_ID_THEME);

			int dataType = data_key_329.optInt("dataType");
			// Only dataType 2 is read as a contents array; any other type is reported as failure.
			if (dataType == 2) {
				JSONArray content = data_key_329.optJSONArray("contents");
				themes = parseThemes(content.toString());
				// An empty list counts as failure, so onSuccess always receives at least one
				// theme; themes is overwritten even when the outcome is a failure.
				if (themes == null || themes.size() == 0) {
					// 无数据
					if (listener != null && listener.get() != null) {
						((ThemeListCallback) listener.get()).onFailure();
					}
					return;
				}

				// 返回数据
				if (listener != null && listener.get() != null) {
					((ThemeListCallback) listener.get()).onSuccess(themes);
				}

			} else {
				if (listener != null && listener.get() != null) {
					((ThemeListCallback) listener.get()).onFailure();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null && listener.get() != null) {
				((ThemeListCallback) listener.get()).onFailure();
			}
		}
	}

	/**
	 * If a put throws, the error is printed and the partly filled object is still returned.
	 */
	private JSONObject buildParams() {
		JSONObject params = new JSONObject();
		try {
			params.put("phead", buildDeviceInfo());
			params.put("moduleId", MODULE_ID_THEME); // 模块ID
			params.put("pageid", 0);
			params.put("showVip", 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	private JSONObject buildDeviceInfo() {
		// With a null context an empty header object is sent.
		JSONObject deviceInfo = new JSONObject();

		if (context != null) {
			try {
				deviceInfo.put("pversion", 1); // phead版本
				deviceInfo.put("aid", Machine.getAndroidId(context)); // aid
				deviceInfo.put("gadid", AdManager.getInstance().getUserId()); // gadid
				deviceInfo.put("imei", Machine.getIMEI(context)); // imei
				deviceInfo.put("goid", StatisticsManager.getGOID(context)); // goid

				deviceInfo.put("uid", ""); // uid
				deviceInfo.put("cid", 68); // cid
				deviceInfo.put(
						"cversion",
						AppUtils2.getVersionCode(context, context
								.getPackageName())); // cversion
				deviceInfo.put("cversionname", AppUtils2.getVersionName(
						context, context.getPackageName())); // cversionname
				deviceInfo.put("channel",
						DeviceUtils.getChannel(context)); // channel
				deviceInfo.put("local",
						Machine.getSimCountryIso(context, true)); // local
				deviceInfo.put("lang", Machine.getLanguage(context)); // lang
				deviceInfo.put("imsi", Machine.getSimOperator(context)); // imsi
				// Built from ScreenUtils' static fields as "width*height", e.g. 1080 and 1920 give
				// "1080*1920".
				deviceInfo.put("dpi", ScreenUtils.screenWidth + "*"
						+ ScreenUtils.screenHeight); // dpi
				deviceInfo.put("sdk", Build.VERSION.SDK_INT); // sdk
				deviceInfo.put("sys", Build.VERSION.SDK); // sys
				deviceInfo.put("model", Build.MODEL); // model
				// Milliseconds since the epoch, sent as a string.
				deviceInfo.put("requesttime",
						System.currentTimeMillis() + ""); // requesttime

				deviceInfo.put("entranceId", 1);
				deviceInfo.put("official", "0");
				deviceInfo.put("hasmarket", 1);

				deviceInfo.put("net", ThemeCallbacks.getNetType(context)); // 网络类型
				deviceInfo.put("coordinates",
						""); // 经纬度
				deviceInfo.put("positions",
						""); // 地区
				deviceInfo.put("emails",
						""); // 邮箱
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return deviceInfo;
	}

	/**
	 * Returns null for empty input or any error, so one malformed entry discards the whole list.
	 */
	private List parseThemes(String jsonArr) {
		
		List themes = null;

		if (TextUtils.isEmpty(jsonArr)) {
			return null;
		}
		try {
			JSONArray jsonArray = new JSONArray(jsonArr);

			themes = new Vector<DrawableItem>(jsonArray.length());

			JSONObject jsonObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				// An entry without contentInfo yields null here, and the next read then throws,
				// which drops all themes.
				jsonObject = jsonObject.optJSONObject("contentInfo");
				// Each value goes where the featured list, its hot_theme.xml cache and the detail
				// screen read it: the mapid as the detail's appid in url, the icon URL in
				// description.
				DrawableItem pkgInfo = new DrawableItem();
				pkgInfo.title = jsonObject.optString("name");
				// optInt gives 0 for a missing mapid, so url becomes "0".
				pkgInfo.url = String.valueOf(jsonObject.optInt("mapid"));
				pkgInfo.packageName = jsonObject.optString("pkgname");
				pkgInfo.subtitle = jsonObject
						.optString("versionNumber");
				pkgInfo.tag = jsonObject
						.optString("versionName");
				pkgInfo.description = jsonObject
						.optString("icon");
				pkgInfo.fontPath = jsonObject
						.optString("preview");
				pkgInfo.mainViewPath = jsonObject
						.optString("preview");
				pkgInfo.downloadUrl = jsonObject
						.optString("downurl");
				String images = jsonObject.optString("images");
				pkgInfo.previewUrls.clear();
				// "a.jpg##b.jpg" gives two preview URLs; a missing images field gives "", which
				// splits into one empty entry.
				String[] strs = images.split("##");
				for (String string : strs) {
					pkgInfo.previewUrls.add(string);
				}
				themes.add(pkgInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			themes = null;
		}

		return themes;
	}

	/**
	 * onStart2 fires when the request starts; each later outcome, whether a bad response, an
	 * exception or parsed data, ends in either onSuccess or onFailure.
	 */
	public interface ThemeListCallback {

		public void onStart2();

		public void onSuccess(List themes);

		public void onFailure();
	}

}
