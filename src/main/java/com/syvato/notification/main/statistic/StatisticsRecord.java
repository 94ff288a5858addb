/*
 * Holds one statistics event as a set of named slots, filled through the nested Builder and read
 * by the dispatcher when it formats the upload line. The Builder fixes the context, function id
 * and event key at construction and takes the entrance from product info. Callers can then set the
 * optional slots in any order before build().
 */
package com.syvato.notification.main.statistic;

import android.content.Context;

import com.syvato.notification.api.NotificationSdk;
import com.syvato.notification.api.product.ProductInfo;

public class StatisticsRecord {
    public final int functionId;
    public final String eventKey;
    public final int type;
    public final String entrance;
    public final String mapId;
    public final String tab;
    public final String position;
    public final String relatedObject;
    public final String remark;
    public final Context context;
    /**
     * This field is not final, so it can still change after build(); the dispatcher reads it when
     * uploadStatistic is called.
     */
    public boolean withTimestamp = false;
    public final String adId;

    public StatisticsRecord(Builder builder) {
        context = builder.context;
        type = builder.type;
        eventKey = builder.eventKey;
        functionId = builder.functionId;
        mapId = builder.mapId;
        entrance = builder.entrance;
        tab = builder.tab;
        position = builder.position;
        relatedObject = builder.relatedObject;
        adId = builder.adId;
        remark = builder.remark;

        withTimestamp = builder.withTimestamp;
    }

    public static class Builder {
        private final Context context;
        /**
         * There is no setter for this field, so every record built here has type 1.
         */
        private int type = 1;
        private String entrance;
        private String mapId;
        private String tab;
        private String position;
        private String relatedObject;
        private String adId;
        private String remark;
        private int functionId;
        private final String eventKey;
        private boolean withTimestamp;

        /**
         * The context must be non-null, because its application context is taken at once; the
         * record then holds the application context rather than the caller's context. applyConfig
         * runs before any caller setter, so withTimestamp follows the product's isTarget flag.
         */
        public Builder(Context context, int functoinId, String anEventKey) {
            super();
            this.context = context.getApplicationContext();
            ProductInfo productInfo = NotificationSdk.getProductInfo();
            applyConfig(productInfo);
            entrance = productInfo.getStatisticCid();
            functionId = functoinId;
            eventKey = anEventKey;
        }

        public Builder setMapId(String sth) {
            mapId = sth;
            return this;
        }

        public Builder setTab(String sth) {
            tab = sth;
            return this;
        }

        public Builder setPosition(String sth) {
            position = sth;
            return this;
        }

        public Builder setRelatedObject(String sth) {
            relatedObject = sth;
            return this;
        }

        public Builder setAdId(String sth) {
            adId = sth;
            return this;
        }

        public Builder setRemark(String sth) {
            remark = sth;
            return this;
        }

        public Builder applyConfig(ProductInfo productInfo) {
            withTimestamp = productInfo.isTarget();
            return this;
        }

        public StatisticsRecord build() {
            return new StatisticsRecord(this);
        }
    }
}
