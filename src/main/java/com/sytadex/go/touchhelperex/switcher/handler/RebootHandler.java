/*
 * Offers a reboot switch that depends on root access. Root is detected by running a command
 * through su and checking for exit code 0. With root, toggle opens RebootActivity. Without it,
 * toggle broadcasts a toast request carrying the reboot_tips string. broadcastStatus repeats the
 * root check each time it is called.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.content.Context;
import android.content.Intent;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.LogUtil;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * 重启手机
 */
class RebootHandler implements SwitchHandler {
	
	private Context context;
	public RebootHandler(Context context) {
		this.context = context;
	}
	
	protected static boolean hasRootAccess() {
		// Only an exit code of 0 counts as root.
		return runRootCommand("echo test") == 0;
	}

	/**
	 * Returns the su shell's exit code. Any exception, for example when su cannot be started,
	 * yields -1.
	 */
	protected static int runRootCommand(String command) {
		Process process = null;
		int exitValue = -1;

		try {
			process = Runtime.getRuntime().exec("su");

			OutputStream outputStream = process.getOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream((OutputStream) outputStream);
			dataOutputStream.writeBytes(command + '\n');
			dataOutputStream.flush();

			// Writing exit ends the shell, so waitFor can return. Without it, the call would block
			// indefinitely.
			dataOutputStream.writeBytes("exit\n");
			dataOutputStream.flush();
			// This blocks the calling thread until the shell exits, so toggle and broadcastStatus
			// both wait on su.
			process.waitFor();
			
			exitValue = process.exitValue();
		} catch (Exception e) {
			LogUtil.logException("RebootHandler", e);
			exitValue = -1;
		}

		return exitValue;
	}

	@Override
	public void toggle() {
		if (this.context != null) {
			//--- 显示窗口
			if (hasRootAccess()) {
				Intent intent = new Intent(context, RebootActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				Intent i = new Intent(
						"com.sytadex.go.launcherex.gowidget.framework.ACTION_GO_WIDGET_TOAST_SWITCH");
				i.putExtra("extra_toast_string",
						this.context.getResources().getString(R.string.reboot_tips));
				context.sendBroadcast(i);
			}
		}
		
	}

	@Override
	public void broadcastStatus() {
		if (this.context != null) {
			Intent intent = new Intent("touch_helper_switch_reboot_change");
			// The root result is carried as intent flags, 0 with root and 1 without, and no STATUS
			// extra is set.
			if (hasRootAccess()) {
				intent.addFlags(0);
			} else {
				intent.addFlags(1);
			}
			
			context.sendBroadcast(intent);
		}
		
	}

	@Override
	public void release() {
		this.context = null;
		
	}

	@Override
	public int getType() {
		return 7;
	}


}
