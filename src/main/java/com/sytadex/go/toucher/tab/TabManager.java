/*
 * Supplies the tab list and chooses between the database and built-in defaults using the
 * "tab_data_is_modified_key" flag in config_file. While the flag is false, getTabs builds four
 * default tabs, clears the table, inserts them and sets the flag. Later calls then read the rows
 * sorted by tab_index. saveTab only updates the existing row matched by feature id and never
 * inserts. A shared instance is kept by getInstance.
 */
package com.sytadex.go.toucher.tab;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.sytadex.go.touchhelperex.db.CursorUtils;
import com.sytadex.go.touchhelperex.db.TableOperations;
import com.sytadex.go.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 一级菜单设置的数据处理类
 */
public class TabManager {
	private TableOperations tabDatabase;
	private Context context;
	private SharedPreferences preferences;
	/**
	 * Created by the first getInstance call; later contexts are ignored.
	 */
	private static TabManager instance;
	
	/**
	 * With a null context, the database and preferences stay null, reads return defaults or empty
	 * lists, and writes do nothing.
	 */
	public TabManager(Context context){
		if(context != null){
			this.context = context;
			tabDatabase = new TabDatabase(this.context);
			preferences = this.context.getSharedPreferences("config_file",
							Context.MODE_PRIVATE
							| Context.MODE_MULTI_PROCESS);
		}
	}
	
	public static TabManager getInstance(Context context){
		if(null != instance){
			return instance;
		}
		instance = new TabManager(context);
		return instance;
	}
	
	/**
	 * 保存一级菜单设置
	 */
	public void saveTab(TabItem tab){
		if(tab != null && tabDatabase != null){
			ContentValues values = new ContentValues();
			values.put("feature_id", tab.getFeatureId());
			values.put("tab_index", tab.getTabIndex());
			values.put("tab_color", tab.getTabColor());
			values.put("is_selecter", String.valueOf(tab.isSelected()));
			// If no row has this feature id, nothing is written.
			tabDatabase.update(values, "feature_id = ?", new String[]{String.valueOf(tab.getFeatureId())});
		}
	}
	
	public List getTabs(){
		// The flag is false on first use and again after TabDatabase resets it during an upgrade.
		boolean isModified = isModified();
		if(isModified){
			return loadTabsFromDatabase();
		}else{
			return createDefaultTabs();
		}
	}
	
	private List createDefaultTabs(){
		List<TabItem> defaultTabs = new ArrayList<TabItem>();
		// The arguments are feature id, tab index, ARGB color and selected; for example, feature 1
		// sits at index 0 with color 0xFF22989C.
		defaultTabs.add(new TabItem(1, 0, 0xFF22989C, true));
		defaultTabs.add(new TabItem(2, 1, 0xFF45CEB3, true));
		defaultTabs.add(new TabItem(3, 2, 0xFFE5D73F, true));
		defaultTabs.add(new TabItem(4, 3, 0xFFE58D2E, true));
		// The table is cleared before inserting, so rebuilding the defaults does not leave
		// duplicate rows.
		clearTabTable();
		saveAllTabs(defaultTabs);
		// Setting the flag last means later getTabs calls load from the table instead of
		// rebuilding the defaults.
		markModified();
		return defaultTabs;
	}
	
	private List loadTabsFromDatabase(){
		Cursor cursor = null;
		List<TabItem> tabs = new ArrayList<TabItem>();
		if(tabDatabase == null){
			return tabs;
		}
		
		try {
			String[] condition = new String[1];
			condition[0] = String.valueOf(5);
			// Only rows with feature_id below 5 are read, which covers the four features that
			// TabItem maps.
			cursor = tabDatabase.query(null, "feature_id < ?", condition, "tab_index asc");
			// An empty result gives an empty list, not the defaults.
			if(cursor == null || cursor.getCount() <= 0){
				return tabs;
			}

			if(cursor.moveToFirst()){
				TabItem tab = null;
				do {
					tab = new TabItem();
					tab.setFeatureId(cursor.getInt(cursor.getColumnIndex("feature_id")));
					tab.setTabIndex(cursor.getInt(cursor.getColumnIndex("tab_index")));
					tab.setTabColor(cursor.getInt(cursor.getColumnIndex("tab_color")));
					// Only the text "true", in any letter case, gives true; null or any other text
					// gives false.
					boolean isSelected = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("is_selecter"))).booleanValue();
					tab.setSelected(isSelected);
					tabs.add(tab);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// The tabs read before the exception are still returned.
			LogUtil.logException("TabDataHandler", e);
		} finally{
			CursorUtils.closeCursor(cursor);
		}
		return tabs;
	}
	
	private void saveAllTabs(List tabs){
		if(tabs != null && tabs.size() >= 0 && tabDatabase != null){
			for(Object obj : tabs){
				TabItem tab = (TabItem) obj;
				insertTab(tab);
			}
		}
	}
	
	private void clearTabTable(){
		if(tabDatabase != null){
			// A null selection deletes every row.
			tabDatabase.delete(null, null);
		}
	}
	
	private void insertTab(TabItem tab){
		if(tab != null && tabDatabase != null){
			ContentValues values = new ContentValues();
			values.put("feature_id", tab.getFeatureId());
			values.put("tab_index", tab.getTabIndex());
			values.put("tab_color", tab.getTabColor());
			values.put("is_selecter", String.valueOf(tab.isSelected()));
			tabDatabase.insert(values);
		}
	}
	
	private void markModified(){
		if(preferences != null){
			preferences.edit()
					.putBoolean("tab_data_is_modified_key", true)
					.commit();
		}
	}
	
	/**
	 * Returns false when the key is missing or there are no preferences.
	 */
	private boolean isModified(){
		boolean result = false;
		if(preferences != null){
			result = preferences.getBoolean("tab_data_is_modified_key", false);
		}
		return result;
	}
}
