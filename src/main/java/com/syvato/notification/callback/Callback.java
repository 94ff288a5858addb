package com.syvato.notification.callback;

/**
 * Callback that hands a single result object back to its caller.
 */
public interface Callback extends BaseCallback {

    /**
     * 传递数据
     *
     * @param data 数据
     */
    void deliver(Object data);
}
