/*
 * Mirrors the master auto-sync flag. toggle inverts it through ContentResolver, and
 * broadcastStatus sends STATUS 1 or 0 as "touch_helper_switch_auto_sync_change". The constructor
 * broadcasts once for the initial state, then registers one observer under three mask values. Any
 * of those status changes triggers a fresh broadcast. release removes the three returned listener
 * handles.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.os.Build;

/**
 * 同步处理类
 *
 * 该类负责监听自动同步开关的变化，并发送相应状态的广播。
 */
class SyncHandler implements SwitchHandler {

  //上下文对象，用于发送广播实现开关的显隐
  private Context context;
  //同步数据变化的观察者
  private SyncObserver observer;
  private Object settingsListener;
  private Object syncListener;
  private Object dataListener;

  /**
   * 构造函数
   * @param context   用于发送广播的上下文
   */
  public SyncHandler(Context context) {
    this.context = context;
    //发广播以确定初始状态
    broadcastStatus();
    //初始化观测开关的观察者、注册监听
    observer = new SyncObserver();
    // Both branches register the same three masks.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      // Each registration returns its own handle, which is kept so release can remove it.
      settingsListener = ContentResolver.addStatusChangeListener(
        2, observer);
      dataListener = ContentResolver.addStatusChangeListener(
        4, observer);
      syncListener = ContentResolver.addStatusChangeListener(
        1, observer);
    } else {
      settingsListener = ContentResolver.addStatusChangeListener(
        2, observer);
      dataListener = ContentResolver.addStatusChangeListener(
        4, observer);
      syncListener = ContentResolver.addStatusChangeListener(
        1, observer);
    }
  }

  /**
   * 判断是否开启了同步数据的功能
   * @return     true为开启，false为关闭
   */
  private boolean isMasterSyncEnabled() {
    return ContentResolver.getMasterSyncAutomatically();
  }

  /**
   * 定义开关单击事件的处理操作
   */
  @Override
  public void toggle() {
    // toggle sends no broadcast itself. It relies on the registered listeners to report the new
    // value.
    if (isMasterSyncEnabled()) {
      ContentResolver.setMasterSyncAutomatically(false);
    } else {
      ContentResolver.setMasterSyncAutomatically(true);
    }
  }

  /**
   * 定义发送广播的函数
   */
  @Override
  public void broadcastStatus() {
    Intent statusIntent = new Intent("touch_helper_switch_auto_sync_change");
    if (isMasterSyncEnabled()) {
      statusIntent.putExtra("STATUS", 1);
    } else {
      statusIntent.putExtra("STATUS", 0);
    }
    context.sendBroadcast(statusIntent);
  }

  /**
   * 定义销毁操作
   */
  @Override
  public void release() {
    if (settingsListener != null) {
      ContentResolver.removeStatusChangeListener(settingsListener);
      // Each handle is nulled after removal, so a repeated release skips it.
      settingsListener = null;
    }
    if (dataListener != null) {
      ContentResolver.removeStatusChangeListener(dataListener);
      dataListener = null;
    }
    if (syncListener != null) {
      ContentResolver.removeStatusChangeListener(syncListener);
      syncListener = null;
    }
  }

  /**
   * 返回类型标记
   */
  @Override
  public int getType() {
    // Fixed type tag for this handler.
    return 17;
  }

  /**
   * 监听同步数据的变化
   *
   */
  class SyncObserver implements SyncStatusObserver {

    /**
     * 当同步数据的设定发生变化时做出的反应
     */
    @Override
    public void onStatusChanged(int which) {
      // The which argument is ignored. The master flag is read again for every notification.
      broadcastStatus();
    }
  }
}
