package com.syvato.notification.callback;

/**
 * Failure half of a request callback.
 */
public interface BaseCallback {

    /**
     * @param code 错误代码
     * @param info 详情
     */
    void onFailure(int code, String info);
}
