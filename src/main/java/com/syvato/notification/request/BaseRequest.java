/*
 * Supplies the shared parts of every request: a parameter map built from the saved ProductInfo
 * plus app and device data, an abstract hook for the address, and callback helpers that ignore a
 * null callback. Subclasses are expected to build parameters, provide getUrl and report the result
 * through notifySuccess or notifyFailure.
 */
package com.syvato.notification.request;

import android.content.Context;
import android.text.TextUtils;

import com.syvato.notification.api.NotificationSdk;
import com.syvato.notification.api.product.ProductInfo;
import com.syvato.notification.callback.Callback;
import com.evrotia.commerce.utils.PackageUtils;
import com.evrotia.commerce.utils.SystemUtils;

import java.util.HashMap;

/**
 * 统一接口请求基类
 */
public abstract class BaseRequest {

	/**
	 * 构造请求参数列表
	 *
	 * @param context Context
	 * @return 请求参数列表
	 */
	protected HashMap buildParams(Context context) {
		if (context == null) {
			throw new NullPointerException("Context can not be null.");
		}

		// productInfo is dereferenced below without a check, so it must be available before any
		// request is built.
		ProductInfo productInfo = NotificationSdk.getProductInfo();

		HashMap params = new HashMap();
		params.put("gzip", "0");
		params.put("cid", productInfo.getCid());
		params.put("cversion", "" + PackageUtils.getVersionCode(context, context.getPackageName()));
		params.put("local", SystemUtils.getLocal(context));

		// Optional parameters are added only when set: utm_source needs a non-empty buy channel.
		if (!TextUtils.isEmpty(productInfo.getBuyChannel())) {
			params.put("utm_source", productInfo.getBuyChannel());
		}

		// Integer.MIN_VALUE is ProductInfo's unset marker for user source, so that case sends no
		// user_from.
		if (productInfo.getUserFrom() != Integer.MIN_VALUE) {
			params.put("user_from", "" + productInfo.getUserFrom());
		}

		params.put("entrance", productInfo.getEntranceId());
		params.put("cdays", "" + productInfo.getCdays());
		// Sends "1" for an upgrade user and "2" otherwise.
		params.put("isupgrade", productInfo.isUpgradeUser() ? "1" : "2");
		params.put("aid", SystemUtils.getAndroidId(context));
		params.put("pkgname", context.getPackageName());

		return params;
	}

	/**
	 * 获取请求地址
	 *
	 * @return 请求地址
	 */
	protected abstract String getUrl();

    /**
     * 执行成功回调
     * @param callback      Callback
     * @param data          回调参数
     */
    protected void notifySuccess(Callback callback, Object data) {
        if (callback != null) {
            callback.deliver(data);
        }
    }

    /**
     * 执行失败回调
     * @param callback      Callback
     * @param code          错误代码
     * @param info          详情
     */
    protected void notifyFailure(Callback callback, int code, String info) {
        if (callback != null) {
            callback.onFailure(code, info);
        }
    }

}
