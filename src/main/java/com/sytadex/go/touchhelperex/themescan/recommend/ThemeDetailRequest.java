/*
 * Builds and queues the theme-detail request. A JSON body holding the common head, the app id and
 * fixed flags is posted to a host chosen by language. The reply is parsed by JsonResponseOperator
 * before it reaches the NetCallback given at construction. Each requestDetail call queues exactly
 * one request.
 */
package com.sytadex.go.touchhelperex.themescan.recommend;

import android.content.Context;

import com.sytadex.utils.net.NetCallback;
import com.sytadex.utils.net.HttpRequester;
import com.sytadex.utils.net.request.HttpRequest;
import com.sytadex.utils.net.proxy.ProxyUtils;

import org.json.JSONObject;

public class ThemeDetailRequest {

	private Context context = null;

	private HttpRequester client = null;
	
	private NetCallback callback = null;
	
	public ThemeDetailRequest(Context context, NetCallback callback) {
		this.context = context;
		this.client = new HttpRequester(context);
		ProxyUtils.setProxyEnabled(false);
		this.callback = callback;
	}
	
	public void requestDetail(String appId) {
		String requestUrl = "";

		// A "cn" language picks the China host. The random "rd" value, for example rd=482913.57,
		// gives each URL a different query.
		String ver = ThemeCallbacks.getLanguage(context);
		if ("cn".equalsIgnoreCase(ver)) {
			requestUrl = "http://apps-cn.example/recommendedapp/common.do?funid=2&rd=" + Math.random() * 1000000;
		} else {
			requestUrl = "http://apps.example/recommendedapp/common.do?funid=2&rd=" + Math.random() * 1000000;
		}
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phead",
					ThemeCallbacks.buildHead(context, 18));

			// A null or non-numeric appId throws NumberFormatException here. The catch then lets
			// the body go out with phead but without appid or the later flags.
			jsonObject.put("appid",
					Integer.valueOf(appId).intValue());
			jsonObject.put("pkgname", "");
			jsonObject.put("detailstyle", -1);
			jsonObject.put("needrecmd", 1);
			
			jsonObject.put("must", 1);

			RecommendHelper.getRecommendMark(3);

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			HttpRequest request = new HttpRequest(requestUrl, jsonObject
					.toString().getBytes(), callback);
			request.addHeader("Content-Type",
					"application/octet-stream");
			// Setting the operator makes the callback receive the parsed JSONObject, or null, with
			// code 2.
			request.setOperator(new JsonResponseOperator());
			client.addRequest(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
