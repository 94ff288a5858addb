package com.syvato.notification.api;

import android.content.Context;
import android.text.TextUtils;

import com.syvato.notification.api.product.Product;
import com.syvato.notification.api.product.ProductInfo;
import com.syvato.notification.util2.NotificationLog;
import com.syvato.notification.main.NotificationScheduler;
import com.syvato.notification.main.statistic.StatisticsEvents;
import com.syvato.notification.main.config.manager.ShowStateManager;
import com.syvato.notification.main.core.checker.StartChecker;
import com.jb.ga0.commerce.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSdk {

	/**
	 * Set only by initSdk; start refuses to run the scheduler until this is true.
	 */
	private static boolean initialized = false;

	/**
	 * Set by start and cleared by stop; while true, a changed buy channel restarts the SDK.
	 */
	private static boolean autoStartEnabled = false;

	private static Context appContext;

	private static ProductInfo productInfo;

	/**
	 * 初始化 SDK
	 *
	 * @param context
	 *            上下文
	 * @param pid
	 *            产品 ID
	 * @param vcode
	 *            产品版本号
	 * @param vname
	 *            产品版本名
	 * @param clientType
	 *            客户端类型
	 * @param screenDpi
	 *            分辨率
	 * @param buychannel
	 *            产品购买渠道
	 * @param debug
	 *            是否开启日志
	 */
	@Deprecated
	public static void init(Context context, Product pid, long vcode, String vname, String clientType,
			String screenDpi, String buychannel, boolean debug) {
		// Integer.MIN_VALUE stands for "no userFrom given", the same value getProductInfo uses for
		// its default.
		initSdk(context, pid, vcode, vname, clientType, screenDpi, buychannel, Integer.MIN_VALUE, debug);
	}

	/**
	 * 初始化 SDK
	 *
	 * @param context
	 *            上下文
	 * @param pid
	 *            产品 ID
	 * @param vcode
	 *            产品版本号
	 * @param vname
	 *            产品版本名
	 * @param clientType
	 *            客户端类型
	 * @param screenDpi
	 *            分辨率
	 * @param buychannel
	 *            产品购买渠道
	 * @param debug
	 *            是否开启日志
	 */
	public static void initSdk(Context context, Product pid, long vcode, String vname, String clientType,
			String screenDpi, String buychannel, int userFrom, boolean debug) {
		if (null != context) {
			// A null context leaves any earlier appContext in place, so ProductInfo may be built
			// with a stale or null context.
			appContext = context.getApplicationContext();
		}
		// Lower-cased here and in setBuyChannelAndUserFrom so both compare channels in the same
		// form.
		buychannel = normalizeBuyChannel(buychannel);
		productInfo = ProductInfo.create(appContext, pid, vcode, vname, clientType, screenDpi, buychannel, userFrom,
				debug);
		// Marked initialized even when the product id is missing; that case is reported below
		// instead of rejected.
		initialized = true;
		NotificationLog.debug(null, "Init success, " + productInfo.toString());
		//容错上报
		if (TextUtils.isEmpty(productInfo.getCid())) {
			JSONObject msg = new JSONObject();
			try {
				// pid may be null here; it is written as the string "null" so the report still
				// goes out.
				msg.put("product", pid == null ? "null" : pid.getCid());
				msg.put("currentProcess", AppUtils.getCurrProcessName(context));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// context may be null here as well, and the package name is then reported as "null".
			StatisticsEvents.reportException(context, "initWithoutProduct", msg.toString(),
					context == null ? "null" : context.getPackageName());
		}

		StatisticsEvents.reportSdkInit(context);
	}

	/**
	 * 设置购买来源
	 *
	 * @param context
	 *            上下文
	 * @param buychannel
	 *            购买渠道
	 */
	@Deprecated
	public static void setBuyChannel(Context context, String buychannel) {
		setBuyChannelAndUserFrom(context, buychannel, Integer.MIN_VALUE);
	}

	/**
	 * 设置购买来源和 UserFrom
	 *
	 * @param context
	 *            上下文
	 * @param buychannel
	 *            购买渠道
	 * @param userFrom
	 *            用户来源
	 */
	public static void setBuyChannelAndUserFrom(Context context, String buychannel, int userFrom) {
		buychannel = normalizeBuyChannel(buychannel);
		// May create a default ProductInfo when init has not run yet.
		ProductInfo productInfo = getProductInfo();
		// Returns early when the channel is unchanged (both empty, or equal after lower-casing)
		// and userFrom also matches, so only a real change triggers a restart.
		if (((TextUtils.isEmpty(buychannel) && TextUtils.isEmpty(productInfo.getBuyChannel()))
				|| !TextUtils.isEmpty(buychannel) && buychannel.equals(productInfo.getBuyChannel()))
						&& userFrom == productInfo.getUserFrom()) {
			NotificationLog.debug(null, "Set buy channel ignored: buy channel not change" + ", newBuyChannel=" + buychannel
					+ ", curBuyChannel=" + productInfo.getBuyChannel() + ", newUserFrom=" + userFrom + ", curUserFrom="
					+ productInfo.getUserFrom());
			return;
		}
		productInfo.updateBuyChannel(context, buychannel, userFrom);
		NotificationLog.debug(null, "Set buy channel: buyChannel=" + buychannel + "; userFrom=" + userFrom);
		if (autoStartEnabled) {
			// Restart runs with manual=true, and only after start has been called.
			startSdk(context, true);
		}
	}

	/**
	 * 启动 SDK
	 *
	 * @param context
	 *            上下文
	 */
	public static void start(Context context) {
		// Reports the open attempt before checking init, so failed starts are counted too.
		StatisticsEvents.reportSdkOpen(context);
		if (initialized) {
			autoStartEnabled = true;
			startSdk(context, false);
		} else {
			StatisticsEvents.reportSdkFail(context, 1);
			NotificationLog.debug(null, "Notification SDK is not init.");
		}
		// Runs whether or not start succeeded: clears the disabled flag that stop set.
		ShowStateManager.getInstance(context).setDisabled(false);
	}

	private static void startSdk(Context context, boolean manual) {
		// Throws instead of ignoring a null context, unlike stop.
		if (null == context) {
			throw new NullPointerException("Context can not be null.");
		}
		if (!StartChecker.canStart(context)) {
			NotificationLog.debug(null, "Start notification sdk fail: not allow start.");
			return;
		}
		// Replaces the stored context only after StartChecker allows the start.
		appContext = context.getApplicationContext();
		if (NotificationScheduler.getInstance(context).refresh(manual)) {
			NotificationLog.debug(null, "Start notification sdk success.");
		} else {
			NotificationLog.debug(null, "Start notification sdk fail.");
		}
	}

	/**
	 * Switches the pushes on (SuspendedService, for users who have not paid): the same as start.
	 */
	public static void enable(Context context) {
		start(context);
	}

	/**
	 * Switches the pushes off (SuspendedService, for paid users): the same as stop.
	 */
	public static void disable(Context context) {
		stop(context);
	}

	/**
	 * 主动停止推送
	 */
	public static void stop(Context context) {
		// Cleared before the null check, so a channel change will not restart the SDK even when
		// context is null.
		autoStartEnabled = false;
		if (context != null) {
			NotificationScheduler.getInstance(context).disable();
			NotificationLog.debug(null, "Manual stop notification sdk.");
		}
	}

	/**
	 * 打开 Logcat 调试日志（记得在发版时将调用删除）
	 *
	 * @param context
	 *            上下文
	 */
	public static void enableDebugLog(Context context) {
		if (null == context) {
			throw new NullPointerException("Context can not be null.");
		}
		appContext = context.getApplicationContext();
		NotificationLog.setEnabled(true);
	}

	/**
	 * 获取产品信息
	 *
	 * @return 产品类
	 */
	public static ProductInfo getProductInfo() {
		if (null == productInfo) {
			// Fallback that holds no product data, so callers never get null; a later initSdk
			// replaces it.
			productInfo = ProductInfo.create(appContext, null, 0L, null, null, null, null, Integer.MIN_VALUE,
					false);
		}
		return productInfo;
	}

	private static String normalizeBuyChannel(String buychannel) {
		// Null and empty pass through unchanged.
		if (!TextUtils.isEmpty(buychannel)) {
			buychannel = buychannel.toLowerCase();
		}
		return buychannel;
	}
}
