/*
 * Keeps a queue of plugins to download, one row per package name holding a plugin description
 * string. add inserts a row or overwrites an existing one. getNeedDownloadPlugin reads the first
 * matching row and then deletes it. remove and removeAll delete rows. Every call goes through a
 * DataBaseHelper, which by default is the shared DLDatabaseHelper.
 */
package com.evrotia.commerce.dynamicload4net.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sytadex.go.utils.LogUtil;
import com.jb.ga0.commerce.util.io.DataBaseHelper;

public class DownloadTable {

	private static final String TABLENAME = "download";
	private static final String PACKNAME = "pack_name";
	private static final String PLUGIN = "plugin_info";
	
	/**
	 * pack_name is the primary key, so each package has at most one row. add depends on this to
	 * update the row rather than insert a duplicate.
	 */
	public static final String CREATETABLESQL = "create table if not exists download"
			+ " (" + PACKNAME + " text PRIMARY KEY, " + PLUGIN + " text )";
	
	private DataBaseHelper mDbHelper;
	
	public DownloadTable(Context context) {
		mDbHelper = DLDatabaseHelper.getInstance(context.getApplicationContext());
	}
	
	public DownloadTable(DataBaseHelper dbhoper) {
		mDbHelper = dbhoper;
	}
	
	/**
	 * 新增或更新需要下载的插件
	 * @param packName
	 * @param pluginInfo 插件描述信息
	 * @return 是否成功
	 */
	public boolean add(String packName, String pluginInfo) {
		Cursor cursor = null;
		try {
			cursor = mDbHelper.query(TABLENAME, null, PACKNAME + "=?",
					new String[] {packName}, null);
			ContentValues newValue = new ContentValues();
			newValue.put(PLUGIN, pluginInfo);
			newValue.put(PACKNAME, packName);
			// An existing row for the package means update, which overwrites the description;
			// otherwise the row is inserted. The method returns true whenever neither call throws,
			// whatever count or row id they report.
			if (null != cursor && cursor.getCount() > 0) {
				mDbHelper.update(TABLENAME, newValue, PACKNAME + "=?", 
						new String[] {packName});
			} else {
				long rowId = mDbHelper.insert(TABLENAME, newValue);
				LogUtil.logDebugMessage("dlplugin", "新增需要下载的插件(" + rowId +")：" + packName);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return false;
	}
	
	/**
	 * 获取最先插入的未下载完毕的插件，并将其从表中移除
	 * @return 插件描述信息，没有时返回null
	 */
	public String getNeedDownloadPlugin() {
		Cursor cursor = null;
		try {
			String[] columns = new String[] {PLUGIN,PACKNAME};
			// Rows whose description is exactly the literal '1' are skipped.
			String selection = PLUGIN + "!='1'";
			cursor = mDbHelper.query(TABLENAME, columns, selection, null, null);
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst(); // 移到第一行,即插入的最先插件
					String pluginInfo = cursor.getString(cursor.getColumnIndex(PLUGIN));
					String packName = cursor.getString(cursor.getColumnIndex(PACKNAME));
					cursor.close();
					// Both values are read before the cursor is closed, and the row is then
					// deleted by package name, so it is consumed as it is returned. A null result
					// means no row matched or an exception was caught.
					remove(packName);
					return pluginInfo;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logErrorMessage("dlplugin", "DownloadTable::getNeedDownloadPlugin:error");
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * 移除指定包名的插件
	 * @param packName
	 */
	public void remove(String packName) {
		try {
			mDbHelper.delete(TABLENAME, PACKNAME + "=?", new String[] {packName});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 清空下载列表
	 */
	public void removeAll() {
		try {
			int count = mDbHelper.delete(TABLENAME, null, null);
			LogUtil.logDebugMessage("dlplugin", "清空下载列表：" + count);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
