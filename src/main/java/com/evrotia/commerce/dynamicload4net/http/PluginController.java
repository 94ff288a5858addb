/*
 * Issues HTTP GET requests for plugin lists through the BaseHttpConnector it extends, always
 * against the fixed HOST. A single instance is created lazily under a class lock. It keeps the
 * application context, which requestPluginList uses to resolve the product id and the country,
 * language and Android ID query parameters.
 */
package com.evrotia.commerce.dynamicload4net.http;

import android.content.Context;

import com.sytadex.utils.net.HttpRequester;
import com.sytadex.go.utils.LogUtil;
import com.jb.ga0.commerce.util.http.GoHttpHeadUtil;
import com.evrotia.commerce.dyload.pl.chargelocker.CLProductType;
import com.evrotia.commerce.dynamicload4net.PluginProductID;

import java.util.Locale;

/**
 * <br>类描述: 插件的http请求控制类
 */
public class PluginController extends BaseHttpConnector {
	public static final int PRODUCT_ID = 1028;
	public static final String HOST = "http://plugin-api.example";
	
	private static PluginController sPluginController;
	
	private Context mContext;
	
	public static PluginController getInstance(Context context) {
		if (sPluginController == null) {
			synchronized(PluginController.class) {
				if (sPluginController == null) {
					sPluginController = new PluginController(context, HOST);
				}
			}
		}
		return sPluginController;
	}
	
	private PluginController(Context context, String host) {
		super(context, host);
		mContext = context.getApplicationContext();
	}
	
	private PluginController(Context context, String host,
			HttpRequester imageListener) {
		super(context, host, imageListener);
		mContext = context.getApplicationContext();
	}
	
	/**
	 * 请求插件列表
	 * @param listener
	 * @param pProductType
	 */
	public void requestPluginList(ConnectListener listener, CLProductType pProductType) {
		int productId = PluginProductID.getPluginProductId(mContext, pProductType);

		// The %d fields take the resolved product id and a fixed version_number of 3, and channel
		// is fixed at 200. The listener passed to get receives the response.
		String apiAction = String.format(Locale.getDefault(), 
				"/api/v1/product/plugins?product_id=%d&version_number=%d&channel=200" +
						"&country=%s&lang=%s&aid=%s",
				productId, 3,
				GoHttpHeadUtil.getCountry(mContext),
                GoHttpHeadUtil.getLanguage(mContext),
                GoHttpHeadUtil.getAndroidId(mContext));
		LogUtil.logDebugMessage("dlplugin", "request:" + apiAction);
		get(apiAction, listener);
	}
}
