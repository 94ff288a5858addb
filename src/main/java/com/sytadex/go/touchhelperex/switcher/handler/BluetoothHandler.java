/*
 * Reports the Bluetooth adapter state as a "touch_helper_switch_blue_tooth_change" broadcast:
 * STATUS 1 for on, 0 for off and 2 for unavailable. The constructor caches the default adapter and
 * registers a receiver for adapter-state and airplane-mode changes. Each of those changes triggers
 * broadcastStatus. toggle reads the coded state from getAdapterState, then disables, enables or
 * shows a tip. Below Honeycomb, airplane mode counts as blocking Bluetooth.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.LogUtil;

/**
 * 蓝牙开关处理类
 */
class BluetoothHandler implements SwitchHandler {
  //蓝牙适配器，在开关的各种操作过程中要用到
  private BluetoothAdapter adapter;
  //广播接收器
  private BluetoothReceiver receiver;
  //上下文对象，用于调用广播使开关显示相应的状态
  private Context context;

  public BluetoothHandler(Context context) {
    this.context = context;
    // getDefaultAdapter returns null on devices without Bluetooth. Each method here checks for
    // that before touching the adapter.
    adapter = BluetoothAdapter.getDefaultAdapter();
    //动态注册广播来接收适配器的状态
    IntentFilter filter = new IntentFilter();
    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    // Airplane-mode changes are included so the status is re-sent when airplane mode flips, which
    // matters for the pre-Honeycomb rule.
    filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
    receiver = new BluetoothReceiver();
    context.registerReceiver(receiver, filter);
  }

  /**
   * 获得当前蓝牙适配器的状态
   *
   * @return -1表示没有适配器，-2表示当前处于飞行模式，1表示已开启或正在开启，0表示其他状态
   */
  public int getAdapterState() {
    if (adapter == null) {
      return -1;
    } else {
      // Airplane mode is consulted only below Honeycomb. A missing setting reads as 0, which means
      // off. On newer versions the adapter state alone decides.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
          && Settings.System.getInt(context.getContentResolver(),
          Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
        return -2;
      } else {
        int state = adapter.getState();
        // TURNING_ON counts as on, so a tap during start-up disables the adapter rather than
        // enabling it again.
        if (state == BluetoothAdapter.STATE_ON
            || state == BluetoothAdapter.STATE_TURNING_ON) {
          return 1;
        }
      }
    }

    // 0 covers STATE_OFF and STATE_TURNING_OFF.
    return 0;

  }

  /**
   * 广播当前状态到开关
   */
  public void broadcastCurrentState() {
      Intent intent = new Intent("touch_helper_switch_blue_tooth_change");
      boolean airplaneMOdeOn = Settings.System.getInt(
    	          context.getContentResolver(),
    	          Settings.System.AIRPLANE_MODE_ON, 0) == 1
    	          && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
      // state starts at -1, so a null adapter ends up in the unavailable case and is sent as
      // STATUS 2.
      int state = -1;
      if (airplaneMOdeOn) {
          state = -2;
      } else if (adapter != null) {
          state = adapter.getState();
      }
      // Only ON, OFF and the two negative codes send a broadcast. During TURNING_ON or TURNING_OFF
      // nothing is sent, so the display keeps its previous value until the final state-change
      // broadcast arrives.
      switch (state) {
          case BluetoothAdapter.STATE_ON:
              intent.putExtra("STATUS", 1);
              context.sendBroadcast(intent);
              break;
          case BluetoothAdapter.STATE_OFF:
              intent.putExtra("STATUS", 0);
              context.sendBroadcast(intent);
              break;
          case -2:
          case -1:
              intent.putExtra("STATUS", 2);
              context.sendBroadcast(intent);
              break;
      }
  }

  /**
   * 定义开关点击的处理操作
   * 点击后会将蓝牙置为相应地的状态并设置开关的显示状态
   */
  @Override
  public void toggle() {
    if (adapter != null) {
      int blueToothState = getAdapterState();
      if (blueToothState == 1) {                       // on
        try {
          adapter.disable();
        } catch (SecurityException e) {
          LogUtil.logException("BlueToothHandler", e);

          // Toast
          Intent intent = new Intent("com.sytadex.go.launcherex.gowidget.framework.ACTION_GO_WIDGET_TOAST_SWITCH");
          intent.putExtra(
              "extra_toast_string",
              context.getResources()
                  .getString(R.string.bluetooth_internal_error));
          context.sendBroadcast(intent);
          try {
            Intent intent1 = new Intent(Intent.ACTION_MAIN);
            intent1.setClassName("com.android.settings",
                "com.android.settings.bluetooth.BluetoothSettings");
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
          } catch (ActivityNotFoundException e1) {
            LogUtil.logException("BlueToothHandler", e);
          }
        }
      } else if (blueToothState == 0) {                // off
        // enable returns before the adapter is on. The display updates once the receiver sees the
        // state-change broadcast.
        adapter.enable();
      } else if (blueToothState == -2) {               // 飞行模式下无法打开蓝牙
        // The current state is sent first, so the switch shows STATUS 2 before the tip activity
        // appears.
        broadcastCurrentState();
        Intent intent = new Intent(context, ToastActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // ToastActivity receives the message as a string resource id under the "stringId" extra.
        intent.putExtra("stringId", R.string.bluetooth_airplane_on_tips);
        context.startActivity(intent);
      } else {                                         // 没有蓝牙适配器
        broadcastCurrentState();
        Intent intent = new Intent(context, ToastActivity.class);
        intent.putExtra("stringId", R.string.bluetooth_no_adapter);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      }
    }
  }

  /**
   * 定义发送广播的方法，用于开关显示相应的状态
   */
  @Override
  public void broadcastStatus() {
    Intent intent = new Intent("touch_helper_switch_blue_tooth_change");
    boolean airplaneMOdeOn = Settings.System.getInt(
        context.getContentResolver(),
        Settings.System.AIRPLANE_MODE_ON, 0) == 1
        && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    int state = -1;
    if (airplaneMOdeOn) {
      state = -2;
    } else if (adapter != null) {
      state = adapter.getState();
    }
    switch (state) {
      case BluetoothAdapter.STATE_ON:
        intent.putExtra("STATUS", 1);
        context.sendBroadcast(intent);
        break;
      case BluetoothAdapter.STATE_OFF:
        intent.putExtra("STATUS", 0);
        context.sendBroadcast(intent);
        break;
      case -2:
      case -1:
        intent.putExtra("STATUS", 2);
        context.sendBroadcast(intent);
        break;
    }
  }

  /**
   * 定义销毁操作
   */
  @Override
  public void release() {
    if (receiver != null) {
      context.unregisterReceiver(receiver);
      receiver = null;
    }
  }

  /**
   * 返回类型标记
   */
  @Override
  public int getType() {
    // Fixed type tag for this handler.
    return 15;
  }

  /**
   * 自定义的广播接收器用于监测蓝牙适配器的状态变化
   *
   */
  class BluetoothReceiver extends BroadcastReceiver {

    /**
     * 收到广播后的操作
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      // The intent's extras are ignored. The state is read fresh from the settings and the adapter
      // each time.
      broadcastStatus();
    }
  }
}
