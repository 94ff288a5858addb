/*
 * Locks the screen through the device-policy service, with LockScreenReceiver as the admin
 * component. onCreate builds the component, the services and a keyguard lock, then calls
 * lockDevice. If the admin is active, lockDevice locks at once; otherwise it asks the user to
 * activate the admin. After a successful activation, onActivityResult shows a tip dialog whose
 * button runs lockDeviceFallback and closes the activity. A SecurityException while locking makes
 * both paths try to remove the admin, and if that also fails they open the system device-admin
 * settings page. adminComponent is static and is shared with UnLockScreenReceiver through the
 * getter and setter. On API 7 and below, the activity only shows a toast and closes.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.utils.components.dialog.DefaultDialog;

/**
 * 类描述: Activity快速锁屏（要求安卓2.2及以上版本）
 */
public class LockScreenActivity extends Activity {
	/**
	 * Static, so it outlives instances. It becomes null after a failed lock removes the admin or
	 * when UnLockScreenReceiver clears it, and the next onCreate rebuilds it then.
	 */
	private static ComponentName adminComponent; // 设备管理器组件
	DevicePolicyManager devicePolicyManager;
	private KeyguardManager keyguardManager;
	private KeyguardManager.KeyguardLock keyguardLock;
	/**
	 * Set when the keyguard is disabled before locking; the finally blocks re-enable the keyguard
	 * only when it is set. Nothing resets it to false.
	 */
	private boolean keyguardDisabled;
	private LockScreenHandler errorHandler;
	// 提示框
	private DefaultDialog tipDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		errorHandler = new LockScreenHandler(LockScreenActivity.this);
		// SDK_INT above 7 means API 8 or later, the first level that has the device-policy API.
		if (Build.VERSION.SDK_INT > 7) {
			if (adminComponent == null) {
				adminComponent = new ComponentName(LockScreenActivity.this, LockScreenReceiver.class);
			}
			devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
			keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
			keyguardLock = keyguardManager.newKeyguardLock(LockScreenActivity.this.getClass()
					.getName());
			lockDevice();
		} else {
			Toast.makeText(this, R.string.lock_screen_func_tips, Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	// 锁屏；设备管理器未激活时先请求激活
	private void lockDevice() {
		if (Build.VERSION.SDK_INT > 7) {
			if (devicePolicyManager.isAdminActive(adminComponent)) { // 已激活设备管理器
				try {
					// finish only schedules the close; the activity stays usable for the toasts
					// and broadcasts below while this method runs.
					finish();
					try {
						// 在 API 14、15、17 上先解除键盘锁
						int nVersion = Build.VERSION.SDK_INT;
						if (nVersion == 14 || nVersion == 15 || nVersion == 17) {
							if (keyguardLock != null) {
								keyguardLock.disableKeyguard();
								keyguardDisabled = true;
							}
						}
						devicePolicyManager.lockNow();// 锁屏
					} catch (NullPointerException e) {
						// A NullPointerException from locking calls the handler's broadcastStatus
						// and shows a toast. The finally still re-enables the keyguard, and the
						// launcher broadcast below is still sent.
						errorHandler.broadcastStatus();
						Toast.makeText(LockScreenActivity.this,
								R.string.lock_internal_error_remove_componentname, Toast.LENGTH_SHORT)
								.show();
						e.printStackTrace();
					} finally {
						if (keyguardLock != null && keyguardDisabled) {
							keyguardLock.reenableKeyguard();
						}
					}
					// Sent after the lock attempt whether or not lockNow threw a
					// NullPointerException.
					sendLauncherLockBroadcast(); // 发送锁屏广播
				} catch (SecurityException e) {
					// isSuc records whether the admin was removed. On success the user only sees
					// an internal-error toast; on failure the settings page is opened.
					boolean isSuc = false;
					e.printStackTrace();
					try {
						devicePolicyManager.removeActiveAdmin(adminComponent);
						adminComponent = null;
						isSuc = true;
					} catch (SecurityException ex) {
						ex.printStackTrace();
						isSuc = false;
					}
					if (isSuc == false) {
						try {
							// 跳转到设置界面
							Intent intent = new Intent();
							// An explicit component inside the platform settings app; if it cannot
							// be started, the ActivityNotFoundException is caught below.
							intent.setClassName("com.android.settings",
									"com.android.settings.DeviceAdminSettings");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							LockScreenActivity.this.startActivity(intent);
							Toast.makeText(LockScreenActivity.this,
									R.string.lock_internal_error_new_screen, Toast.LENGTH_SHORT)
									.show();
						} catch (ActivityNotFoundException ex) {
							ex.printStackTrace();
							Toast.makeText(LockScreenActivity.this,
									R.string.lock_internal_error_remove_componentname,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(LockScreenActivity.this, R.string.lock_internal_error,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				try {
					// 激活设备管理器
					Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
					intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
					intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
							getText(R.string.lock_screen_tips));
					// 255 is the request code that onActivityResult checks; any other result
					// finishes the activity.
					LockScreenActivity.this.startActivityForResult(intent, 255);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs whether or not the activation screen could be started.
				SuspendedService.refreshContainers();
			}
		} else {
			Toast.makeText(LockScreenActivity.this, R.string.lock_screen_func_tips, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void sendLauncherLockBroadcast() {
		Intent locker = new Intent("com.evrotia.intent.action.LAUNCHER_LOCK");
		this.sendBroadcast(locker);
	}

	/**
	 * 展示提示框
	 */
	private void showTipDialog() {
		// 创建对话框
		if (tipDialog == null) {
			// Built once and reused. It is not cancelable, even by an outside touch, so the
			// positive button is how the user moves on.
			tipDialog = new DefaultDialog(this);
			tipDialog.setCancelable(false);
			tipDialog.setTitle(R.string.lock_tip_title);
			tipDialog.setContentText(R.string.lock_tip_msg);
			tipDialog.setContentImage(R.drawable.lock_tip_img);
			tipDialog.setCanceledOnTouchOutside(false);
			tipDialog.setPositiveButton(R.string.choose_apps_finish, new View.OnClickListener() {
		  
				@Override
				public void onClick(View v) {
					// Locks first and then finishes the activity.
					lockDeviceFallback();
					finish();
				}
			});
		}
		tipDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tipDialog != null) {
			// Dismissed so the dialog does not outlive its window.
			tipDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK :
				// Back is consumed so it cannot close the activity while activation or the tip
				// dialog is pending.
				return true; // 禁止返回键
			default :
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The add-admin screen returns RESULT_OK when the user activated the admin.
		if (requestCode == 255 && resultCode == Activity.RESULT_OK) {
			showTipDialog();
		} else {
			finish();
		}
	}
	
	private void lockDeviceFallback() {
	      // Does nothing if the admin is no longer active, for example if it was revoked before
	      // the button was pressed.
	      if (devicePolicyManager.isAdminActive(adminComponent)) { // 已激活设备管理器

	              try {
	                  // 在 API 14、15、17 上先解除键盘锁
	                  int nVersion = Build.VERSION.SDK_INT;

	                  if (nVersion == 14 || nVersion == 15 || nVersion == 17) {
	                      if (keyguardLock != null) {
	                          keyguardLock.disableKeyguard();
	                          keyguardDisabled = true;
	                      }
	                  }

	                  // Unlike lockDevice, this path sends the launcher broadcast only when
	                  // lockNow returns normally, and it logs any other exception without a toast.
	                  devicePolicyManager.lockNow(); // 锁屏
	                  sendLauncherLockBroadcast(); // 发送锁屏广播
	              }
	              // 无权限时尝试移除设备管理器
	              catch (SecurityException e) {
	                  e.printStackTrace();
	                  boolean isSuc = false;
	                  try {
	                      devicePolicyManager.removeActiveAdmin(adminComponent);
	                      adminComponent = null;
	                      isSuc = true;
	                  } catch (SecurityException ex) {
	                      ex.printStackTrace();
	                      isSuc = false;
	                  }

	                  if (isSuc == false) {
	                      try {
	                          // 跳转到设置界面
	                          Intent intent = new Intent();
	                          intent.setClassName("com.android.settings",
	                                  "com.android.settings.DeviceAdminSettings");
	                          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                          LockScreenActivity.this.startActivity(intent);
	                          Toast.makeText(LockScreenActivity.this,
	                                  R.string.lock_internal_error_new_screen, Toast.LENGTH_SHORT)
	                                  .show();
	                      } catch (ActivityNotFoundException ex) {
	                          ex.printStackTrace();
	                          Toast.makeText(LockScreenActivity.this,
	                                  R.string.lock_internal_error_remove_componentname,
	                                  Toast.LENGTH_SHORT)
	                                  .show();
	                      }
	                  } else {
	                      Toast.makeText(LockScreenActivity.this, R.string.lock_internal_error,
	                              Toast.LENGTH_SHORT).show();
	                  }
	              } catch (Exception e) {
	                  e.printStackTrace();
	              } finally {
	                  if (keyguardLock != null && keyguardDisabled) {
	                      keyguardLock.reenableKeyguard();
	                  }
	              }
	      }
	  }

	/**
	 * Read by UnLockScreenReceiver, which builds a new component when this returns null.
	 */
	public static ComponentName getAdminComponent() {
		return adminComponent;
	}

	public static void setAdminComponent(ComponentName adminComponent) {
		LockScreenActivity.adminComponent = adminComponent;
	}
}
