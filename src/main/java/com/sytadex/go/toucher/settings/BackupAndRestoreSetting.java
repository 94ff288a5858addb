/*
 * Settings screen that backs up, restores and resets the app's data: its database files and a
 * fixed set of shared-preference files. Each row opens an inline confirmation view inside an
 * overlay layout rather than a window dialog. Confirming starts an AsyncTask that shows a
 * ProgressDialog, copies files between the app data directory and a folder under the external root
 * on a background thread, and reports the result by toast. Backup copies are written with a prefix
 * of the source's last 10 bytes, and restore strips the first 10 bytes again, so both directions
 * must keep using the same size. After a reset or a restore, a timestamp preference is written and
 * a message is sent to SuspendedService.
 */
package com.sytadex.go.toucher.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.db.TouchDbHelper;
import com.sytadex.go.touchhelperex.global.ExternalPaths;
import com.sytadex.go.touchhelperex.global.PrimePrefs;
import com.sytadex.go.touchhelperex.setting.SettingItemView;
import com.sytadex.go.touchhelperex.themescan.utils.FileUtil;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.utils.AppLauncherUtils;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.utils.components.dialog.DialogView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;

public class BackupAndRestoreSetting extends Activity implements View.OnClickListener {

	/**
	 * Holds the most recently started export; startExport replaces it with a new task each time.
	 */
	private ExportTask exportTask;
	private Activity activity;
	private RelativeLayout backupLayout;
	private SettingItemView recentBackupItem;
	private RelativeLayout recentDefaultLayout;
	/**
	 * Overlay container that hosts one confirmation view at a time; hideDialog empties it and
	 * hides it again.
	 */
	private RelativeLayout dialogLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.toucher_backup_restore_setting);

		backupLayout = (RelativeLayout) findViewById(R.id.backup_setting_layout);
		backupLayout.setOnClickListener(this);

		recentBackupItem = (SettingItemView) findViewById(R.id.recent_backup_layout);
		recentBackupItem.setOnClickListener(this);

		recentDefaultLayout = (RelativeLayout) findViewById(R.id.recent_default_layout);
		recentDefaultLayout.setOnClickListener(this);

		// The restore row starts with no tip and cannot be clicked; only refreshBackupTip enables
		// it, once the backed-up database file is found.
		recentBackupItem.setTipText("");
		recentBackupItem.setClickable(false);

		boolean hasFile = hasBackupFile();
		updateBackupItemState(hasFile);
		if (hasFile) {
			refreshBackupTip();
		}

		dialogLayout = (RelativeLayout) findViewById(R.id.dialog_layout);
		// Returning true consumes every touch on the overlay, so rows underneath cannot be tapped
		// while a confirmation view is showing.
		dialogLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		dialogLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		if (view == backupLayout) {
			showBackupDialog();
		} else if (view == recentBackupItem) {
			showRestoreDialog();
		} else if (view == recentDefaultLayout) {
			showResetDialog();
		}
	}

	/**
	 * Removing the child views matters because each show method adds a new view; without this,
	 * views would pile up in the overlay.
	 */
	private void hideDialog() {
		dialogLayout.removeAllViews();
		dialogLayout.setVisibility(View.GONE);
	}

	/**
	 * 根据备份文件是否存在来判断是否允许执备份恢复的操作
	 */
	private void updateBackupItemState(boolean enabled) {
		// Changes only the title colour and shadow of the restore row; whether it can be clicked
		// is set separately with setClickable.
		if (enabled) {
			recentBackupItem.setTitleColor(R.color.text_color_primary);
			recentBackupItem.setTextShadow(0, 0, 0, 0);
		} else {
			recentBackupItem.setTitleColor(R.color.text_color_unfocus);
			recentBackupItem.setTextShadow(1, 0, 2,
					getResources().getColor(R.color.nav_title_normal));
		}
	}

	/**
	 * 开始备份
	 */
	public Dialog startExport() {
		// Returns null after a toast when external storage is not mounted. Otherwise it returns
		// the task's ProgressDialog, which is never null because the task creates it in its
		// constructor.
		Dialog exportDialog = null;
		if (!isSdcardMounted()) {
			return null;
		}
		if (exportTask != null) {
			exportTask = null;
		}
		exportTask = (ExportTask) new ExportTask();
		exportTask.execute();
		exportDialog = exportTask.getDialog();
		return exportDialog;
	}

	/**
	 * 开始恢复
	 */
	public Dialog startImport() {
		Dialog importDialog = null;
		if (!isSdcardMounted()) {
			return null;
		}
		// Unlike export, the import task is kept only in a local variable.
		ImportTask importTask = (ImportTask) new ImportTask();
		importTask.execute();
		importDialog = importTask.getDialog();
		return importDialog;
	}

	/**
	 * Shows the unmounted toast itself, so callers only need to stop when this returns false.
	 */
	private boolean isSdcardMounted() {
		boolean  isSdcardMounted = false;
		if(AppLauncherUtils.isExternalStorageMounted()){
			isSdcardMounted = true;
		}else{
			Toast.makeText(activity, R.string.sdcard_unmounted, Toast.LENGTH_SHORT).show();
		}
		return isSdcardMounted;
	}

	/**
	 * 显示确认备份的Dialog
	 */
	public synchronized void showBackupDialog() {
		
		// The three show methods share the same steps: inflate a DialogView, set its texts and
		// buttons, centre it in the overlay and make the overlay visible.
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		DialogView dialogView = (DialogView) inflater.inflate(R.layout.dialog_view_layout, null);
		dialogView.setTitle(activity.getString(R.string.backup_db_title));
		dialogView.setMsgText(activity.getString(R.string.backup_db_summary));
		dialogView.setOkButton(getResources().getString(R.string.ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The export task is started before the overlay is cleared, and its
						// ProgressDialog appears over the screen.
						startExport();
						hideDialog();
					}
				});
		dialogView.setCancelButton(
				getResources().getString(R.string.cancle),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hideDialog();
					}
				});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		dialogLayout.addView(dialogView,params);
		dialogLayout.setVisibility(View.VISIBLE);

	}
	/**
	 * 显示确认恢复的Dialog
	 */
	public synchronized void showRestoreDialog() {
		
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		DialogView dialogView = (DialogView) inflater.inflate(R.layout.dialog_view_layout, null);
		dialogView.setTitle(activity.getString(R.string.restore_db_title));
		dialogView.setMsgText(activity.getString(R.string.restore_db_dialog_summary));
		dialogView.setOkButton(getResources().getString(R.string.ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startImport();
						hideDialog();
					}
				});
		dialogView.setCancelButton(getResources().getString(R.string.cancle),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hideDialog();
					}
				});
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		dialogLayout.addView(dialogView,params);
		dialogLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * 显示恢复默认的Dialog
	 */
	public synchronized void showResetDialog() {
				
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		DialogView dialogView = (DialogView) inflater.inflate(R.layout.dialog_view_layout, null);
		dialogView.setTitle(activity.getString(R.string.resetDefault_title));
		dialogView.setMsgText(activity.getString(R.string.resetDefault));
		// Deletes the database first, then the preference directory, then notifies. If one step
		// throws, the later steps are skipped and the error is only printed.
		dialogView.setOkButton(getResources().getString(R.string.ok),	new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					deleteOldDatabase();
					deleteSharedPrefs();
					
					notifyConfigChanged();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		dialogView.setCancelButton(getResources().getString(R.string.cancle),new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideDialog();
			}
		});
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		dialogLayout.addView(dialogView,params);
		dialogLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Stores the current time under current_time, then sends a message with what 211 and arg1 2
	 * through SuspendedService's static sendMessage. Reset and import both end here.
	 */
	private void notifyConfigChanged() {
		PrimePrefs.getPrimePreferences().edit()
				.putLong("current_time", System.currentTimeMillis()).commit();
		Message msg = new Message();
		msg.what = 211;
		msg.arg1 = 2;
		SuspendedService.sendMessage(msg);
	}

	/**
	 * 删除数据库
	 */
	private void deleteOldDatabase() {
		// Deletes the database named TouchDbHelper.dbName through the activity's own context.
		String name = TouchDbHelper.dbName;
		Activity toucherSetting = (Activity) activity;
		toucherSetting.deleteDatabase(name);
	}

	/**
	 * 删除 shared_prefs 目录
	 */
	private void deleteSharedPrefs() {
		// Deletes the whole shared_prefs directory under the data directory, not just the names in
		// backupFileNames.
		String directoryPath = DeviceUtils.getDataDir(activity) + "/shared_prefs";
		FileUtil.deleteDirectory(directoryPath);
	}

	/**
	 * Looks only for the backed-up database file; backed-up preference files are not checked.
	 */
	private boolean hasBackupFile() {
		boolean hasBackup = false;
		File file = new File(ExternalPaths.GoThemePaths.externalRoot
				+ "/Android/data/Toucher/db/" + TouchDbHelper.dbName);
		if (file != null && file.exists()) {
			hasBackup = true;
		}
		return hasBackup;
	}

	/**
	 * Formats the backup database file's last-modified time with Date.toLocaleString, so the text
	 * follows the device locale. Returns null when the file is missing.
	 */
	private String getBackupTime() {
		String backupTime = null;
		File file = new File(ExternalPaths.GoThemePaths.externalRoot
				+ "/Android/data/Toucher/db/" + TouchDbHelper.dbName);
		if (file != null && file.exists()) {
			long time = file.lastModified();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			backupTime = calendar.getTime().toLocaleString();
		}
		return backupTime;
	}

	/**
	 * When a backup time exists, writes the prefixed time text into the tip, makes the row
	 * clickable and gives it the enabled colours. When it does not, the row is left as it was.
	 */
	private void refreshBackupTip() {
		String tip = getBackupTime();
		if (tip != null) {
			tip = activity.getResources().getString(R.string.summary_backupdetail)
					+ tip;
			recentBackupItem.setTipText(tip);
			recentBackupItem.setClickable(true);
			updateBackupItemState(true);
		}
	}
	
	/**
	 * Export the databases and the backed-up shared prefs from the app's data
	 * directory to ExternalPaths.GoThemePaths.externalRoot
	 * /Android/data/Toucher/db and /Android/data/Toucher/shared_prefs.
	 */
	public class ExportTask extends AsyncTask<Void, Void, String> {

		/**
		 * Created in the constructor, so the dialog exists before execute() and getDialog can
		 * return it right away.
		 */
		private final ProgressDialog progressDialog;

		public ExportTask() {
			progressDialog = new ProgressDialog(activity);
		}

		public Dialog getDialog() {
			if (progressDialog != null) {
				return progressDialog;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage(
					activity.getResources().getString(R.string.dbfile_export_dialog));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... args) {
			return exportData(args);
		}

		@Override
		protected void onPostExecute(String message) {
			showExportResult(message);
		}

		/**
		 * Runs on the background thread and always returns a non-null message. The database
		 * directory is copied first and the preferences second, so if the second copy fails, the
		 * database files may already be overwritten while the error text is still reported.
		 */
		protected String exportData(Void... args) {
			String message;
			if (!Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				message = activity.getResources().getString(
						R.string.import_export_sdcard_unmounted);
			} else {
				try {
					// getParent gives the whole databases directory, so every file in it is
					// copied, not only dbName.
					String sourcePath = activity.getDatabasePath(TouchDbHelper.dbName).getParent();
					String targetPath = ExternalPaths.GoThemePaths.externalRoot
							+ "/Android/data/Toucher/db";
					// mode true selects copyFileTail with size 10. A 100-byte database becomes a
					// 110-byte backup: its last 10 bytes followed by the full 100 bytes.
					copyDirectory(sourcePath, targetPath, true, 10);

					String prefSourcePath = DeviceUtils.getDataDir(activity) + "/shared_prefs";
					String prefTargetPath = ExternalPaths.GoThemePaths.externalRoot
							+ "/Android/data/Toucher/shared_prefs";
					// Only top-level files whose names are in backupFileNames are copied, using
					// the same 10-byte scheme.
					copyBackupFiles(prefSourcePath, prefTargetPath, true, 10);

					message = activity.getResources().getString(
							R.string.dbfile_export_success);
				} catch (IOException e) {
					e.printStackTrace();
					message = activity.getResources().getString(
							R.string.dbfile_export_error);
				} catch (Exception e) {
					e.printStackTrace();
					message = activity.getResources().getString(R.string.dbfile_export_error);
				}
			}
			return message;
		}

		/**
		 * Runs on the UI thread. It dismisses the progress dialog, shows the message, then
		 * refreshes the restore row so a new backup becomes restorable at once.
		 */
		protected void showExportResult(String message) {
			if (progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			refreshBackupTip();
			boolean hasFile = hasBackupFile();
		}

	}
	
	/**
	 * Import the databases and the backed-up shared prefs from
	 * ExternalPaths.GoThemePaths.externalRoot /Android/data/Toucher/db and
	 * /Android/data/Toucher/shared_prefs back into the app's data directory.
	 */
	private class ImportTask extends AsyncTask<Void, Void, String> {

		private final ProgressDialog progressDialog;

		public ImportTask() {
			progressDialog = new ProgressDialog(activity);
		}

		public Dialog getDialog() {
			if (progressDialog != null) {
				return progressDialog;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage(
					activity.getResources().getString(R.string.dbfile_import_dialog));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... args) {
			return importData(args);
		}

		@Override
		protected void onPostExecute(String message) {
			showImportResult(message);
		}

		/**
		 * Needs the backed-up database file to exist and be readable; otherwise it returns
		 * dbfile_not_found. On success it returns null, which showImportResult treats as nothing
		 * to show.
		 */
		protected String importData(Void... args) {
			String message;
			if (!Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				message = getResources().getString(
						R.string.import_export_sdcard_unmounted);
			} else {
				File sourceFile = new File(ExternalPaths.GoThemePaths.externalRoot
						+ "/Android/data/Toucher/db/" + TouchDbHelper.dbName);

				if (sourceFile != null && sourceFile.exists()) {
					if (!sourceFile.canRead()) {
						message = getResources().getString(R.string.dbfile_not_found);
					} else {
						// 暂存 databases 里的 db 文件
						File databasesDbFile = activity.getDatabasePath(TouchDbHelper.dbName);
						// The current database is renamed to .bak first, so that if the copy fails
						// it can be put back in place.
						File oldDbFile = new File(databasesDbFile.getPath() + ".bak");
						if (databasesDbFile.exists()) {
							databasesDbFile.renameTo(oldDbFile);
						}
						try {
							String sourcePath = ExternalPaths.GoThemePaths.externalRoot
									+ "/Android/data/Toucher/db";
							String targetPath = databasesDbFile.getParent();
							// mode false selects copyFileFrom with size 10, which skips the first
							// 10 bytes and undoes the prefix written on export: 110 bytes in, 100
							// bytes out.
							copyDirectory(sourcePath, targetPath, false, 10);

							String prefSourcePath = DeviceUtils.getDataDir(activity) + "/shared_prefs";
							String prefTargetPath = ExternalPaths.GoThemePaths.externalRoot
									+ "/Android/data/Toucher/shared_prefs";
							// The arguments are swapped compared with export: the external folder
							// is the source and the data directory's shared_prefs is the target,
							// again limited to the listed names.
							copyBackupFiles(prefTargetPath, prefSourcePath,
									false, 10);
							// The .bak file is deleted only after both copies complete without an
							// IOException.
							oldDbFile.delete();
							message = null;
						} catch (IOException e) {
							// On failure the newly copied database is deleted and the .bak file is
							// renamed back. Preference files copied before the failure are not
							// rolled back.
							if (oldDbFile.exists()) {
								databasesDbFile.delete();
								oldDbFile.renameTo(databasesDbFile);
							}
							message = getResources().getString(
									R.string.dbfile_import_error);
						}
					}
				} else {
					message = getResources().getString(R.string.dbfile_not_found);
				}
			}
			return message;
		}

		/**
		 * A null or empty message means success and shows no toast. notifyConfigChanged runs only
		 * while the progress dialog is still showing.
		 */
		protected void showImportResult(String message) {
			if (message != null && message.length() > 0) {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
			if (progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
					notifyConfigChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}
		
	/**
	 * Whitelist of preference file names that copyBackupFiles copies; other files in shared_prefs
	 * are skipped.
	 */
	private static final String[] backupFileNames = new String[] {
		"config_file.xml", "opend_theme_file.xml", "suspendedView.xml",  "side_dock.xml", "config_file_for_prime.xml"};
	
	/**
	 * 复制整个文件夹内容
	 * 
	 * @param oldPath
	 *            String 原文件路径 如：c:/fqf
	 * @param newPath
	 *            String 复制后路径 如：f:/fqf/ff
	 * @throws IOException
	 */
	public void copyDirectory(String oldPath, String newPath, boolean mode, int size)
		throws IOException {
		// Returns without copying if either path is null or the source is missing or not a
		// directory. Only the top-level regular files are copied; subdirectories are skipped.
		if (oldPath == null || newPath == null) {
			return;
		}
		File sourceDir = new File(oldPath);
		if (sourceDir == null || !sourceDir.exists()) {
			return;
		}
		if (!sourceDir.isDirectory()) {
			return;
		}
		
		// A negative size is clamped to 0, which means no prefix is added on export and nothing is
		// skipped on import.
		if (size < 0) {
			size = 0;
		}
        File file = new File(newPath);
        file.mkdirs();
        File[] tempList = sourceDir.listFiles();
        if (tempList != null) {
            for (File temp : tempList) {
                if (temp.isFile()) {
                    String name = temp.getName();
                    File saveFile = new File(newPath + "/" + name);
                    // Any existing target file is deleted and recreated, so each copy starts from
                    // an empty file.
                    if (saveFile.exists()) {
                        saveFile.delete();
                    }
                    saveFile.createNewFile();
                    if (mode) {
                        copyFileTail(temp, saveFile, size); 
                    } else {
                        copyFileFrom(temp, saveFile, size);
                    }
                }
            }
        }
		
	}
	
    /**
     * Same walk as copyDirectory, except that files are copied only when isBackupFileName accepts
     * their name.
     */
    public void copyBackupFiles(String oldPath, String newPath, boolean mode, int size)
            throws IOException {
        if (oldPath == null || newPath == null) {
            return;
        }
        File sourceDir = new File(oldPath);
        if (sourceDir == null || !sourceDir.exists()) {
            return;
        }
        if (!sourceDir.isDirectory()) {
            return;
        }

        if (size < 0) {
            size = 0;
        }
        File file = new File(newPath);
        file.mkdirs();
        File[] tempList = sourceDir.listFiles();
        if (tempList != null) {
            for (File temp : tempList) {
                if (temp.isFile()) {
                    String name = temp.getName();
                    if (isBackupFileName(name)) {
                        File saveFile = new File(newPath + "/" + name);
                        if (saveFile.exists()) {
                            saveFile.delete();
                        }
                        saveFile.createNewFile();
                        if (mode) {
                            copyFileTail(temp, saveFile, size); 
                        } else {
                            copyFileFrom(temp, saveFile, size);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Exact, case-sensitive match against backupFileNames; a null name returns false.
     */
    private boolean isBackupFileName(String fileName) {
        boolean isBackupFileName = false;
        if (fileName != null) {
            for (String name : backupFileNames) {
                if (fileName.equals(name)) {
                    isBackupFileName = true;
                    return isBackupFileName;
                }
            }
        }
        return isBackupFileName;
    }

	
	/**
	 * Copies the source from byte offset size to its end, because transferTo stops at end of file
	 * even though the count is the full length. With size 10, a 110-byte file gives 100 bytes. An
	 * empty source writes nothing.
	 */
	public static void copyFileFrom(File sourceFile, File targetFile, int size) throws IOException {
		FileChannel inC = new FileInputStream(sourceFile).getChannel();
		FileChannel outC = new FileOutputStream(targetFile).getChannel();
		if (inC.size() > 0) {
			if (size < 0) {
				size = 0;
			}
			try {
				inC.transferTo(size, inC.size(), outC);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (inC != null) {
					inC.close();
				}
				if (outC != null) {
					outC.close();
				}
			}
		}

	}

	/**
	 * Writes the source's last size bytes, then the whole source after them. With size 10, a
	 * 100-byte file gives 110 bytes, laid out as bytes 90 to 99 followed by bytes 0 to 99.
	 */
	public static void copyFileTail(File sourceFile, File targetFile, int size) throws IOException {
		FileChannel inC = new FileInputStream(sourceFile).getChannel();
		FileChannel outC = new FileOutputStream(targetFile).getChannel();
		if (inC.size() > 0) {
			try {
				if (size < 0) {
					size = 0;
				}
				// transferTo advances outC's position to size but leaves inC's position at 0.
				inC.transferTo(inC.size() - size, inC.size(), outC);
				// transferFrom reads inC from its unchanged position 0 and writes at offset
				// outC.size(), just after the prefix.
				outC.transferFrom(inC, outC.size(), inC.size());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (inC != null) {
					inC.close();
				}
				if (outC != null) {
					outC.close();
				}
			}

		}
	}
	
	
}
