/*
 * Supplies the ordered list of switches (SwitchState side/id pairs) shown on a widget and keeps
 * them in switch_item_state_table through SwitchItemStateDao. A per-widget flag in the config_file
 * preferences decides the source: once it is set, rows are read from the database. Before that, a
 * built-in default list is written to the database, the flag is set and the defaults are returned.
 * updateSwitch changes one side's switch on widget 1, and release drops the context, preferences
 * and dao.
 */
package com.sytadex.go.touchhelperex.touchPoint.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.sytadex.go.touchhelperex.switcher.SwitchState;
import com.sytadex.go.utils.LogUtil;

import java.util.ArrayList;

public class SwitchDataHandler {

	private SharedPreferences preferences;
	private Context context;
	private SwitchItemStateDao dao;

	public SwitchDataHandler(Context context) {
		if (context != null) {
			this.context = context;
			preferences = this.context.getSharedPreferences("config_file", 7);
			dao = new SwitchItemStateDao(this.context);
		}
	}

	/**
	 * 加载开关数据
	 */
	public ArrayList loadSwitches(int widgetId) {
		ArrayList list = null;
		boolean modified = false;
		if (preferences != null) {
			// Only widget ids 1 and 2 have a flag; any other id reads as unmodified, so every load
			// for it rewrites the default rows.
			switch (widgetId) {
			case 1:
				modified = preferences.getBoolean("switch_is_modified_key", false);
				break;
			case 2:
				modified = preferences.getBoolean("ui3_switch_is_modified_key", false);
				break;
			default:
				break;
			}
		}
		if (modified) {
			list = loadFromDb(widgetId);
		} else {
			// 如果没有缓存值，就读取默认值并且更新缓存和数据库
			list = loadDefaults(widgetId);
		}

		return list;
	}

	/**
	 * 获得开关ID集合
	 */
	public ArrayList getSwitchIds(int wid) {
		// Each non-null state adds its value (the switch id) in list order; an empty or null list
		// gives an empty result.
		ArrayList result = new ArrayList<Integer>();
		ArrayList list = loadSwitches(wid);
		if (list != null && list.size() != 0) {
			int size = list.size();
			SwitchState state = null;
			for (int i = 0; i < size; i++) {
				state = (SwitchState) list.get(i);
				if (state != null) {
					result.add(state.value);
				}
			}
		}

		return result;
	}

	/**
	 * 从数据库中加载开关数据
	 */
	private ArrayList loadFromDb(int widgetId) {
		Cursor cursor = null;
		SwitchState state = null;
		int value;
		int key;
		ArrayList<SwitchState> list = new ArrayList<SwitchState>();

		if (dao != null) {
			String[] projection = { "switch_side", "switch_id", "in_display_area" };
			String where = null;
			where = "widget_id=" + widgetId;
			cursor = dao.query(projection, where, null, null);
			// A null cursor or no rows for this widget falls back to loadDefaults, which also
			// writes those defaults back.
			if (cursor != null && cursor.getCount() > 0) {
				try {
					if (cursor.moveToFirst()) {
						do {
							// switch_side becomes the state key and switch_id its value, the same
							// mapping saveToDb writes.
							key = cursor.getInt(cursor.getColumnIndex("switch_side"));
							value = cursor.getInt(cursor.getColumnIndex("switch_id"));
							state = new SwitchState(key, value);
							if (list != null) {
								list.add(state);
							}
						} while (cursor.moveToNext());
					}
				} catch (Exception e) {
					LogUtil.logException("SwitchDataHandler", e);
				} finally {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				}
			} else {
				list = loadDefaults(widgetId);
			}
		}

		return list;
	}

	/**
	 * 存储开关数据到数据库中
	 */
	private void saveToDb(ArrayList list, int widgetId) {
		int size = 0;
		// Nothing is written for a null or empty list or without a dao.
		if (list == null || (size = list.size()) <= 0 || dao == null) {
			return;
		}
		// 更新数据库
		SwitchState switchState = null;
		try {
			for (int i = 0; i < size; i++) {
				switchState = (SwitchState) list.get(i);
				if (switchState != null) {
					ContentValues values = new ContentValues();
					values.put("widget_id", widgetId);
					values.put("switch_side", switchState.key);
					values.put("switch_id", switchState.value);
					// Writes one row per non-null state; an exception stops the loop and leaves
					// the rows inserted before it in place.
					dao.insert(values);
				}
			}
		} catch (Exception e) {
			LogUtil.logException("SwitchDataHandler", e);
		}
	}

	/**
	 * 更新widget_id为1的桌面上某一侧的开关
	 */
	public void updateSwitch(SwitchState state) {
		if (state != null && dao != null) {
			ContentValues values = new ContentValues();
			values.put("switch_id", state.value);
			// Example: key 3 gives (widget_id=1)AND(switch_side=3), so only that side's row on
			// widget 1 changes.
			String where = "(widget_id=1)" + "AND" + "(" + "switch_side" + "=" + state.key + ")";
			dao.update(values, where, null);
		}
	}

	/**
	 * 读取默认开关
	 */
	private ArrayList loadDefaults(int widgetId) {
		ArrayList list = new ArrayList();
		// Widget 1 gets 8 entries, for sides 0 to 3 and 5 to 8; any other id gets 15 entries, for
		// sides 0 to 14.
		if (widgetId == 1) {
			list.add(new SwitchState(0, 14));
			list.add(new SwitchState(1, 21));
			list.add(new SwitchState(2, 13));
			list.add(new SwitchState(3, -1));
			list.add(new SwitchState(5, 15));
			list.add(new SwitchState(6, 5));
			list.add(new SwitchState(7, 20));
			list.add(new SwitchState(8, 18));
		} else {
			list.add(new SwitchState(0, 21));
			list.add(new SwitchState(1, 20));
			list.add(new SwitchState(2, 14));
			list.add(new SwitchState(3, 18));
			list.add(new SwitchState(4, 5));
			list.add(new SwitchState(5, 15));
			list.add(new SwitchState(6, 19));
			list.add(new SwitchState(7, 11));
			list.add(new SwitchState(8, 2));
			list.add(new SwitchState(9, 10));
			list.add(new SwitchState(10, 16));
			list.add(new SwitchState(11, 1));
			list.add(new SwitchState(12, 3));
			list.add(new SwitchState(13, 4));
			list.add(new SwitchState(14, 17));
		}
		// 清除数据库原有记录
		clearWidgetRows(widgetId);
		// 添加新记录
		saveToDb(list, widgetId);
		// 将记录标志设置为修改过
		markModified(widgetId);
		// By here the widget's old rows were deleted before the inserts, so it holds no
		// duplicates, and the flag is set so later loads read the database.
		return list;
	}

	/**
	 * 删除该桌面的所有开关记录
	 */
	private void clearWidgetRows(int widgetId) {
		if (dao != null) {
			// Deletes every row for the widget, passing the id as a bound argument.
			String where = "widget_id" + " = ?";
			String[] selectionArgs = new String[] { String.valueOf(widgetId) };
			dao.delete(where, selectionArgs);
		}
	}

	/**
	 * 标记该桌面的开关数据已写入数据库
	 */
	private void markModified(int widgetId) {
		if (preferences != null) {
			switch (widgetId) {
			case 1:
				// commit stores the flag synchronously, so a load right after sees it.
				preferences.edit().putBoolean("switch_is_modified_key", true).commit();
				break;
			case 2:
				preferences.edit().putBoolean("ui3_switch_is_modified_key", true).commit();
				break;
			default:
				break;
			}
		}
	}

	public void release() {
		// After release, loadSwitches finds no preferences and returns the default list for the
		// id, while the clear, save, mark and update steps do nothing.
		preferences = null;
		context = null;
		dao = null;
	}
}
