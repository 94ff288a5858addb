/*
 * Sends a formatted statistics line to the StatisticsManager library under a module id and a
 * function id. Depending on the arguments, it uses either an option-based upload or the plain
 * upload.
 */
package com.syvato.notification.main.statistic;

import android.content.Context;

import com.syvato.notification.util2.NotificationLog;
import com.sytadex.go.gostaticsdk.OnInsertDBListener;
import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.sytadex.go.gostaticsdk.beans.OptionBean;
import com.jb.ga0.commerce.util.io.StringUtils;

public abstract class StatisticsUploader {

    protected static void upload(Context context, int moduleId, int functionId,
            StringBuffer sb, Object... args) {
        // Turns on the library's own logcat output whenever the SDK's log switch is on; nothing
        // here turns it back off.
        if (NotificationLog.isEnabled()) {
            // 添加在logcat中打印出上传的数据
            StatisticsManager.getInstance(context).enableLog(true);
        }
        if (shouldForceUpload(functionId)) {
            StatisticsManager statisticsManager = StatisticsManager.getInstance(context);
            statisticsManager.uploadStaticDataForOptions(
                    moduleId,
                    functionId,
                    StringUtils.toString(sb),
                    null,
                    new OptionBean(
                            3,
                            true));
        } else if (args.length > 0){
            // With extra arguments, the first one must be a Boolean, because it is cast and passed
            // to OptionBean; any later arguments are ignored.
            StatisticsManager statisticsManager = StatisticsManager.getInstance(context);
            statisticsManager.uploadStaticDataForOptions(
                    moduleId,
                    functionId,
                    StringUtils.toString(sb),
                    null,
                    new OptionBean(
                            0,
                            (Boolean) args[0]));
        } else {
            // With no extra arguments, as in the call from StatisticsDispatcher, the line goes
            // through the plain upload with no insert listener.
            StatisticsManager.getInstance(context).uploadStaticData(moduleId, functionId,
                    StringUtils.toString(sb), (OnInsertDBListener) null);
        }
    }

    // No function id is currently forced to upload immediately
    private static boolean shouldForceUpload(int functionId) {
        return false;
    }
}
