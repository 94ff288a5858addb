/*
 * Answers an uninstall-check broadcast. It removes the lock-screen device admin and reports the
 * outcome as "can_uninstall" on a reply broadcast. It uses the component held by
 * LockScreenActivity, or builds one for LockScreenReceiver, and clears the shared one after
 * removal. On API 7 and below there is no device admin, so it reports true.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class UnLockScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// 卸载锁屏
		if (action.equals("com.sytadex.gowidget_uninstall_gowidget_on_off")) {
			if (Build.VERSION.SDK_INT > 7) {
				ComponentName adminComponent = LockScreenActivity
						.getAdminComponent();
				if (adminComponent == null) {
					adminComponent = new ComponentName(context,
							LockScreenReceiver.class);
				}
				DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
						.getSystemService(Context.DEVICE_POLICY_SERVICE);
				try {
					devicePolicyManager.removeActiveAdmin(adminComponent);
					// Clearing the shared component makes LockScreenActivity rebuild it the next
					// time it is created.
					LockScreenActivity.setAdminComponent(null);

					sendUninstallResult(context, true);
					System.out.println("成功解除锁屏激活的锁定");
				} catch (SecurityException ex) {
				    // 解除失败
					sendUninstallResult(context, false);
				}
			} else {
			    // 没有设备管理器功能，默认可卸载
				sendUninstallResult(context, true);
			}
		}
	}
	
	/**
	 * 发送卸载结果
	 * 
	 * @param context
	 * @param result : true代表可卸载，false代表不可卸载
	 */
	private void sendUninstallResult(Context context, boolean result) {
	    Intent intent = new Intent("com.sytadex.gowidget_can_uninstall_gowidget_on_off");
        // true means the package can be uninstalled, false that removing the admin failed.
        intent.putExtra("can_uninstall", result);
        context.sendBroadcast(intent);
	}

}
