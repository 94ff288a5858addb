/*
 * Turns a StatisticsRecord into one '||'-delimited line and hands it to the inherited upload on a
 * worker thread from the shared executor, so callers return at once. Subclasses pass
 * getFunctionId() into each record, which makes 549 the function id of every event sent through
 * StatisticsEvents.
 */
package com.syvato.notification.main.statistic;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.syvato.notification.util2.NotificationLog;
import com.jb.ga0.commerce.util.thread.CustomThreadExecutorProxy;

public class StatisticsDispatcher extends StatisticsUploader {

    public static int getFunctionId() {
        return 549;
    }

    /**
     * Records with a null or empty event key are dropped silently. The line is built inside the
     * task, so a requested timestamp is the time the task runs, not the time of the call.
     */
    protected static void uploadStatistic(final StatisticsRecord record) {
        if (TextUtils.isEmpty(record.eventKey)) {
            return;
        }
        final boolean withTimestamp = record.withTimestamp;
        CustomThreadExecutorProxy.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                StringBuffer sb = new StringBuffer();
                if (withTimestamp) {
                    sb.append(System.currentTimeMillis()).append("||");
                }
                // Field order is fixed, and null fields print as "null". For example,
                // reportNotiData with tab 3, cdays 5 and no timestamp gives
                // 549||null||noti_data||1||<cid>||3||5||<channel>||null||null.
                sb.append(record.functionId).append("||")
                        .append(record.mapId).append("||")
                        .append(record.eventKey).append("||")
                        .append(record.type).append("||")
                        .append(record.entrance).append("||")
                        .append(record.tab).append("||")
                        .append(record.position).append("||")
                        .append(record.relatedObject).append("||")
                        .append(record.adId).append("||")
                        .append(record.remark);
                // 103 is the statistics module id
                upload(record.context, 103, record.functionId, sb);

                // The readable log copy is built only when logging is on, so normal runs build
                // just the upload line.
                if (NotificationLog.isEnabled()) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("uploadStatisticData(");
                    sb2.append(" /功能点ID : ").append(record.functionId);
                    sb2.append("   /统计对象(mapId) : ").append(record.mapId);
                    sb2.append("   /操作代码 : ").append(record.eventKey);
                    sb2.append("   /操作结果 : ").append(record.type);
                    sb2.append("   /入口 : ").append(record.entrance);
                    sb2.append("   /Tab分类 : ").append(record.tab);
                    sb2.append("   /位置 : ").append(record.position);
                    sb2.append("   /关联对象 : ").append(record.relatedObject);
                    sb2.append("   /广告ID : ").append(record.adId);
                    sb2.append("   /备注 : ").append(record.remark);
                    sb2.append(" )");
                    Log.d("NotificationStatistic", sb2.toString());
                }
            }
        });
    }
}
