/*
 * Keeps the host product's identity and install data, and writes it to a private SharedPreferences
 * file so it can be rebuilt later. The constructor either copies the caller's values and saves
 * them at once, or, when no product is given, reads back what was saved before. updateBuyChannel
 * is the only method that changes the data afterwards, and it saves again. The string keys in
 * saveToPrefs and loadFromPrefs must stay identical, or saved values fall back to their defaults.
 * userFrom uses Integer.MIN_VALUE to mean unset.
 */
package com.syvato.notification.api.product;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 产品信息
 */
public class ProductInfo {

    /** 购买渠道 */
    private String buyChannel;
    /** 标识 */
    private String cid;
    /** 安装时间 */
    private long installTimeMillis;
    /** 数据渠道（默认为1） */
    private String dataChannel;
    /** 渠道号 */
    private String channel;
    /** 入口ID */
    private String entranceId;
    /** 用户来源 */
    private int userFrom = Integer.MIN_VALUE;
    /** 是否升级用户 */
    private boolean isUpgradeUser = false;
    /** 用于统计的cid */
    private String statisticCid;

    private ProductInfo(Context context, Product product,
                        long installTimeMillis, String dataChannel, String channel, String entranceId, String buyChannel, int userFrom, boolean isUpgradeUser) {
        // A null product means "restore"; the other arguments are ignored here, and a null context
        // leaves every field at its initial value.
        if (product == null) { // 通过缓存数据创建
            loadFromPrefs(context);

        } else {
            cid = product.getCid();
            this.installTimeMillis = installTimeMillis;
            // Empty or null arguments are replaced by the same defaults that loadFromPrefs uses
            // ("1", "200", "1"), so fresh and restored objects agree.
            this.dataChannel = TextUtils.isEmpty(dataChannel) ? "1" : dataChannel;
            this.channel = TextUtils.isEmpty(channel)? "200" : channel;
            this.entranceId = TextUtils.isEmpty(entranceId)? "1" :entranceId;
            this.buyChannel = buyChannel;
            this.userFrom = userFrom;
            this.isUpgradeUser = isUpgradeUser;
            statisticCid = product.getStatisticCid();

            // Saving only after every field is assigned means a later restore sees the complete
            // set, including statisticCid.
            saveToPrefs(context);
        }
    }

    /**
     * 根据明文数据创建ProductInfo
     * @param context       Context
     * @param product       宿主产品
     * @param installTimeMillis 安装时间（毫秒）
     * @param dataChannel   数据渠道
     * @param channel       渠道号
     * @param entranceId    入口ID
     * @param buyChannel    购买渠道
     * @param userFrom      用户来源
     * @param isUpgradeUser 是否升级用户
     * @return {@link ProductInfo}
     */
    public static ProductInfo create(Context context, Product product,
                                       long installTimeMillis, String dataChannel, String channel, String entranceId, String buyChannel, int userFrom, boolean isUpgradeUser) {
        // Every call builds a new object; with a non-null product it also overwrites the saved
        // preferences.
        return new ProductInfo(context, product, installTimeMillis, dataChannel, channel, entranceId, buyChannel, userFrom, isUpgradeUser);
    }

    /** @return 标识 */
    public String getCid() {
        return cid;
    }

    /** @return 安装时间 */
    public long getInstallTimeMillis() {
        return installTimeMillis;
    }

    /** @return 安装天数 */
    public long getCdays() {
        // Returns 1 when the install time is now or later, for example after the clock was set
        // back; otherwise the TimeUtils day count plus one.
        return System.currentTimeMillis() - installTimeMillis > 0 ?
                com.syvato.notification.common.util.TimeUtils.getDaysBetween(System.currentTimeMillis(), installTimeMillis) + 1 : 1;
    }

    /** @return 入口ID */
    public String getEntranceId() {
        return entranceId;
    }

    /** @return 购买渠道 */
    public String getBuyChannel() {
        return buyChannel;
    }

    /** @return 用户来源 */
    public int getUserFrom() {
        return userFrom;
    }

    /**
     * 更新购买渠道
     * @param context       Context
     * @param channel       新渠道
     * @param userFrom      用户来源
     */
    public void updateBuyChannel(Context context, String channel, int userFrom){
        this.buyChannel = channel;
        this.userFrom = userFrom;
        // Persisting immediately keeps a later restore in step with the new buy channel and
        // source.
        saveToPrefs(context);
    }

    /** @return 是否升级用户 */
    public boolean isUpgradeUser() {
        return isUpgradeUser;
    }

    /** @return 用于统计的cid*/
	public String getStatisticCid() {
		return statisticCid;
	}

    /** @return 当前是否为目标 */
    public boolean isTarget() {
        return isTargetCid();
    }

    public boolean isTargetCid() {
        try{
            return !TextUtils.isEmpty(cid)
                    && "4".equals(cid) || "9".equals(cid) || "31".equals(cid) || "39".equals(cid) || "53".equals(cid);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 保存数据到本地缓存，持久化
     * @param context Context
     */
    private void saveToPrefs(Context context) {
        if (context != null) {
            // Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
            SharedPreferences.Editor sp = context.getSharedPreferences("notification_sdk_product_info", 0).edit();
            sp.putString("cid", cid);
            sp.putLong("installTimeMillis", installTimeMillis);
            sp.putString("dataChannel", dataChannel);
            sp.putString("channel", channel);
            sp.putString("entranceId", entranceId);
            sp.putString("buyChannel", buyChannel);
            sp.putInt("userFrom", userFrom);
            sp.putBoolean("isUpgradeUser", isUpgradeUser);
            sp.putString("statisticCid", statisticCid);
            // commit writes synchronously on the calling thread, so the data is on disk when this
            // returns.
            sp.commit();
        }
    }

    /**
     * 从本地缓存加载数据
     * @param context Context
     */
    private void loadFromPrefs(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("notification_sdk_product_info", 0);
            cid = sp.getString("cid", "");
            // With nothing saved, the install time becomes the moment of loading, so getCdays
            // starts at 1.
            installTimeMillis = sp.getLong("installTimeMillis", System.currentTimeMillis());
            dataChannel = sp.getString("dataChannel", "1");
            channel = sp.getString("channel", "200");
            entranceId = sp.getString("entranceId", "1");
            // A null buy channel is left out of request parameters by BaseRequest.
            buyChannel = sp.getString("buyChannel", null);
            userFrom = sp.getInt("userFrom", Integer.MIN_VALUE);
            // The fallback for these two keys is the field's current value: false for
            // isUpgradeUser and null for statisticCid.
            isUpgradeUser = sp.getBoolean("isUpgradeUser", isUpgradeUser);
            statisticCid = sp.getString("statisticCid", statisticCid);
        }
    }

	@Override
    public String toString() {
        // Calls getCdays, so the printed day count depends on the current time.
        return "ProductInfo{" +
               "mBuyChannel='" + buyChannel + '\'' +
               ", mCid='" + cid + '\'' +
               ", mInstallTimeMillis=" + installTimeMillis +
               ", mCdays=" + getCdays() +
               ", mDataChannel='" + dataChannel + '\'' +
               ", mUserFrom='" + userFrom + '\'' +
               ", mChannel='" + channel + '\'' +
               ", mEntranceId='" + entranceId + '\'' +
               ", mIsUpgradeUser='" + isUpgradeUser + '\'' +
               ", mStatisticProductId='" + statisticCid + '\'' +
               '}';
    }

}
