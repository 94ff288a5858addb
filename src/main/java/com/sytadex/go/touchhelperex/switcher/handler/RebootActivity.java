/*
 * Asks for confirmation and then tries to reboot through root shell commands. onCreate shows a
 * dialog in which cancel or dismissal finishes the activity, while confirm runs rebootDevice.
 * rebootDevice launches the executable at a fixed data path with several arguments and then runs
 * "su -c reboot now". An IOException in the first stage is logged and does not stop the final
 * reboot command.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import com.sytadex.go.toucherpro.R;

import java.io.IOException;

public class RebootActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String sure = getResources().getString(R.string.sure);
		String cancel = getResources().getString(R.string.cancle);
		new AlertDialog.Builder(this)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						RebootActivity.this.finish();
					}
				})
				.setTitle(R.string.rebootdlatitle)
				.setMessage(R.string.rebootsure)
				.setPositiveButton(sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						rebootDevice();
					}
				})
				.setNegativeButton(cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								RebootActivity.this.finish();
							}
						}).show();
	}

	/**
	 * 重启设备
	 */
	private void rebootDevice() {
		// Runtime.exec starts each process and returns at once; nothing waits for one command to
		// finish before starting the next.
		try {
			Runtime.getRuntime()
					.exec("su -c /data/data/com.sytadex.go.launcherex.gowidget.switchwidget/protocol now");
			Runtime.getRuntime()
					.exec("su -c /data/data/com.sytadex.go.launcherex.gowidget.switchwidget/protocol recovery");
			// When the manufacturer name contains "samsung", the last call passes "bootloader" and
			// runs without su; all other devices get "download" under su.
			if (!Build.MANUFACTURER.toLowerCase().contains("samsung")){
				Runtime.getRuntime()
						.exec("su -c /data/data/com.sytadex.go.launcherex.gowidget.switchwidget/protocol download");
			}else{
				Runtime.getRuntime()
					.exec("/data/data/com.sytadex.go.launcherex.gowidget.switchwidget/protocol bootloader");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A separate try, so an IOException above still leads to this reboot command.
		try{
				Runtime.getRuntime().exec("su -c reboot now");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
