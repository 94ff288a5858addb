/*
 * Each method here reports one kind of SDK event. It fills a StatisticsRecord builder with an
 * event key and a few slot values, then passes the record to uploadStatistic, which queues it for
 * upload. The slots are generic: most events put the product info's cdays in position and its buy
 * channel in related object, while failure reasons and other codes usually go in remark as
 * strings. Every method returns nothing and does not wait for the upload. The record builder also
 * reads product info for the entrance and the timestamp setting.
 */
package com.syvato.notification.main.statistic;

import android.content.Context;

import com.syvato.notification.api.NotificationSdk;
import com.syvato.notification.api.product.ProductInfo;

public class StatisticsEvents extends StatisticsDispatcher {

    public static void reportRequestData(Context context) {
        ProductInfo productInfo = NotificationSdk.getProductInfo();
        StatisticsRecord record = new StatisticsRecord.Builder(context, getFunctionId(), "requst_data")
                .setPosition("" + productInfo.getCdays())
                .setRelatedObject(productInfo.getBuyChannel())
                .build();
        uploadStatistic(record);
    }

    /**
     * The tab number is stored as text in the tab slot, alongside the usual cdays and buy channel.
     */
    public static void reportNotiData(Context context, int tab) {
        ProductInfo productInfo = NotificationSdk.getProductInfo();
        StatisticsRecord record = new StatisticsRecord.Builder(context, getFunctionId(), "noti_data")
                .setTab("" + tab)
                .setPosition("" + productInfo.getCdays())
                .setRelatedObject(productInfo.getBuyChannel())
                .build();
        uploadStatistic(record);
    }

    public static void reportNotiNoData(Context context) {
        ProductInfo productInfo = NotificationSdk.getProductInfo();
        StatisticsRecord record = new StatisticsRecord.Builder(context, getFunctionId(), "noti_no_data")
                .setPosition("" + productInfo.getCdays())
                .setRelatedObject(productInfo.getBuyChannel())
                .build();
        uploadStatistic(record);
    }

    /**
     * Same as reportNotiFailureWithReason with an empty detail, so map id is "" rather than null.
     */
    public static void reportNotiFailure(Context context, int reason) {
        reportNotiFailureWithReason(context, reason, "");
    }

    /**
     * The detail text goes to map id and the numeric reason to remark; for example, reason 4 is
     * sent as remark "4".
     */
    public static void reportNotiFailureWithReason(Context context, int reason, String reasonDetail) {
        ProductInfo productInfo = NotificationSdk.getProductInfo();
        StatisticsRecord record = new StatisticsRecord.Builder(context, getFunctionId(), "noti_data_fail")
                .setMapId(reasonDetail)
                .setPosition("" + productInfo.getCdays())
                .setRelatedObject(productInfo.getBuyChannel())
                .setRemark("" + reason)
                .build();
        uploadStatistic(record);
    }

    /**
     * Unlike most events, this one reads no product info. Position holds the show count, related
     * object the load time and remark the network, all passed in by the caller. Because tab is
     * already a String, "" + tab turns a null tab into the text "null".
     */
    public static void reportAdLoadFail(Context context, String request, String tab, int show, int loadTime, String requestId, String network) {
        StatisticsRecord record = new StatisticsRecord.Builder(context, getFunctionId(), "ad_load_fail")
                .setMapId(request)
                .setTab("" + tab)
                .setPosition("" + show)
                .setRelatedObject("" + loadTime)
                .setAdId(requestId)
                .setRemark(network)
                .build();
        uploadStatistic(record);
    }

    public static void reportAdRequest(Context context, String adType) {
        ProductInfo productInfo = NotificationSdk.getProductInfo();
        StatisticsRecord record = new StatisticsRecord.Builder(context, getFunctionId(), "ad_request")
                .setTab(adType)
                .setPosition("" + productInfo.getCdays())
                .setRelatedObject(productInfo.getBuyChannel())
                .build();
        uploadStatistic(record);
    }

    public static void reportAdRequestFail(Context context, String adType, int failReason) {
        ProductInfo productInfo = NotificationSdk.getProductInfo();
        StatisticsRecord record = new StatisticsRecord.Builder(context, getFunctionId(), "ad_request_fail")
                .setTab(adType)
                .setPosition("" + productInfo.getCdays())
                .setRelatedObject(productInfo.getBuyChannel())
                .setRemark("" + failReason)
                .build();
        uploadStatistic(record);
    }

    /**
     * Position holds cdays, and the click flag goes through toStatisticCode before landing in
     * related object.
     */
    public static void reportAdF000(Context context, String request, String tab, int adClicked) {
        ProductInfo productInfo = NotificationSdk.getProductInfo();
        StatisticsRecord record = new StatisticsRecord.Builder(context, getFunctionId(), "ad_f000")
                .setMapId(request)
                .setTab("" + tab)
                .setPosition("" + productInfo.getCdays())
                .setRelatedObject(toStatisticCode(adClicked))
                .build();
        uploadStatistic(record);
    }

    /**
     * Same slots as reportAdF000, except that position carries the caller's appearance count
     * instead of cdays.
     */
    public static void reportAdA000(Context context, String request, String tab, int adAppeared, int adClicked) {
        StatisticsRecord record = new StatisticsRecord.Builder(context, getFunctionId(), "ad_a000")
                .setMapId(request)
                .setTab("" + tab)
                .setPosition("" + adAppeared)
                .setRelatedObject(toStatisticCode(adClicked))
                .build();
        uploadStatistic(record);
    }

    /**
     * Only tab and position are set, so related object stays null, unlike the other events that
     * read product info.
     */
    public static void reportAdDelete(Context context, String adType) {
        ProductInfo productInfo = NotificationSdk.getProductInfo();
        StatisticsRecord record = new StatisticsRecord.Builder(context, getFunctionId(), "ad_del")
                .setTab("" + adType)
                .setPosition("" + productInfo.getCdays())
                .build();
        uploadStatistic(record);
    }

    /**
     * Position, related object and remark carry the exception type, detail and package exactly as
     * given, with no product info.
     */
    public static void reportException(Context context, String exceptionType, String exceptionDetail, String appPkg) {
        StatisticsRecord record = new StatisticsRecord.Builder(context, getFunctionId(), "catch_exception")
                .setPosition(exceptionType)
                .setRelatedObject(exceptionDetail)
                .setRemark(appPkg)
                .build();
        uploadStatistic(record);
    }

    /**
     * The remaining hours are stored as text in map id.
     */
    public static void reportSetClock(Context context, int remainHour) {
        ProductInfo productInfo = NotificationSdk.getProductInfo();
        StatisticsRecord record = new StatisticsRecord.Builder(context, getFunctionId(), "set_clock")
                .setMapId("" + remainHour)
                .setPosition("" + productInfo.getCdays())
                .setRelatedObject(productInfo.getBuyChannel())
                .build();
        uploadStatistic(record);
    }

    public static void reportSdkInit(Context context) {
        ProductInfo productInfo = NotificationSdk.getProductInfo();
        StatisticsRecord record = new StatisticsRecord.Builder(context, getFunctionId(), "sdk_init")
                .setPosition("" + productInfo.getCdays())
                .setRelatedObject(productInfo.getBuyChannel())
                .build();
        uploadStatistic(record);
    }

    public static void reportSdkOpen(Context context) {
        ProductInfo productInfo = NotificationSdk.getProductInfo();
        StatisticsRecord record = new StatisticsRecord.Builder(context, getFunctionId(), "sdk_open")
                .setPosition("" + productInfo.getCdays())
                .setRelatedObject(productInfo.getBuyChannel())
                .build();
        uploadStatistic(record);
    }

    public static void reportSdkFail(Context context, int result) {
        ProductInfo productInfo = NotificationSdk.getProductInfo();
        StatisticsRecord record = new StatisticsRecord.Builder(context, getFunctionId(), "sdk_fail")
                .setPosition("" + productInfo.getCdays())
                .setRelatedObject(productInfo.getBuyChannel())
                .setRemark("" + result)
                .build();
        uploadStatistic(record);
    }

    /**
     * Map id holds the package name, and remark holds the caller's next value as text.
     */
    public static void reportAvoidApp(Context context, String appPkg, int next) {
        ProductInfo productInfo = NotificationSdk.getProductInfo();
        StatisticsRecord record = new StatisticsRecord.Builder(context, getFunctionId(), "avoid_app")
                .setMapId(appPkg)
                .setPosition("" + productInfo.getCdays())
                .setRelatedObject(productInfo.getBuyChannel())
                .setRemark("" + next)
                .build();
        uploadStatistic(record);
    }

    public static void reportDisableAd(Context context) {
        ProductInfo productInfo = NotificationSdk.getProductInfo();
        StatisticsRecord record = new StatisticsRecord.Builder(context, getFunctionId(), "dis_ad")
                .setPosition("" + productInfo.getCdays())
                .setRelatedObject(productInfo.getBuyChannel())
                .build();
        uploadStatistic(record);
    }

    public static void reportDisableAdFail(Context context, int type) {
        ProductInfo productInfo = NotificationSdk.getProductInfo();
        StatisticsRecord record = new StatisticsRecord.Builder(context, getFunctionId(), "dis_ad_fail")
                .setPosition("" + productInfo.getCdays())
                .setRelatedObject(productInfo.getBuyChannel())
                .setRemark("" + type)
                .build();
        uploadStatistic(record);
    }

    /**
     * Maps flag 1 to "511" and flag 2 to "888". Any other value, such as 0, yields an empty
     * string, so the slot is sent blank.
     */
    private static String toStatisticCode(int adClicked) {
        switch (adClicked) {
            case 1:
                return "511";
            case 2:
                return "888";
            default:
                return "";
        }
    }
}
