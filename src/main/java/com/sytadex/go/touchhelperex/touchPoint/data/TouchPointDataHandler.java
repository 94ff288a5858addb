/*
 * Stores the items of two touch-point containers (apps, shortcuts, folders and app widgets) as
 * rows in a table reached through TableOperations, and rebuilds those rows into AppItem objects. A
 * per-container "modified" flag in shared preferences picks the path in getPointApps: once the
 * flag is set, rows are read back by loadContainerItems. Before that, default package names from
 * CommonAppInfo are resolved to launcher activities, written to the table, and the flag is set.
 * Each save method removes the row at the same index and container, inserts the new row, then
 * marks the container modified. In every row, flags is the item's position and sortOrder is its
 * container id.
 */
package com.sytadex.go.touchhelperex.touchPoint.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucher.app.AppUtils2;
import com.sytadex.go.toucher.appwidget.AppWidgetHelper;
import com.sytadex.go.toucher.appwidget.AppWidgetItem;
import com.sytadex.go.toucher.folder2.FolderDataHandler;
import com.sytadex.go.toucher.folder2.FolderItem;
import com.sytadex.go.touchhelperex.db.CursorUtils;
import com.sytadex.go.touchhelperex.db.TableOperations;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.touchPoint.AppItem;
import com.sytadex.go.touchhelperex.touchPoint.ShortcutItem;
import com.sytadex.go.utils.AndroidUtils;
import com.sytadex.go.utils.AppLauncherUtils;
import com.sytadex.go.utils.BitmapUtils;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.go.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TouchPointDataHandler {

	private static final String PREFERENCES_NAME = "config_file";
	/**
	 * The container id is appended to this prefix, so container two's flag key is
	 * "point_apps_is_modified_key_2".
	 */
	private static final String POINT_APPS_IS_MODIFIED_KEY = "point_apps_is_modified_key_";

	private static final String ITEM_TYPE_COLUMN = "item_type";
	private static final String PACKAGE_NAME_COLUMN = "pkg_name";
	private static final String CLASS_NAME_COLUMN = "main_class_name";
	private static final String APP_NAME_COLUMN = "app_name";
	/**
	 * Holds the item's flags field, its position inside the container; removeItem deletes and
	 * shifts rows by this column.
	 */
	private static final String APP_INDEX_COLUMN = "app_index";
	/**
	 * Holds the item's sortOrder field, which this class uses as the container id rather than as
	 * an ordering.
	 */
	private static final String CONTAINER_COLUMN = "app_container_id";
	private static final String APP_INTENT_COLUMN = "app_intent";
	private static final String SHORTCUT_ICON_COLUMN = "shortcut_icon";
	private static final String APP_WIDGET_ID = "app_widget_id";
	private static final String FOLDER_ID_COLUMN = "folder_id";

	private static final int CONTAINER_ONE = 1;
	private static final int CONTAINER_TWO = 2;
	/**
	 * Container one holds at most this many items; buildContainerOneItems stops when it reaches
	 * it.
	 */
	private static final int CONTAINER_ONE_COUNT = 3;

	/**
	 * Type codes written to item_type; loadContainerItems reads a stored 0 as ITEM_TYPE_APP and
	 * any unknown code as a plain app.
	 */
	private static final int ITEM_TYPE_APP = 1;
	private static final int ITEM_TYPE_SHORTCUT = 2;
	private static final int ITEM_TYPE_FOLDER = 3;
	private static final int ITEM_TYPE_APPWIDGET = 5;

	private Context context;
	private TableOperations dataStore;
	private SharedPreferences preferences;

	/**
	 * Constructor which keeps context.
	 *
	 */
	public TouchPointDataHandler(Context context) {
		// With a null context all three fields stay null, so the methods that guard on dataStore,
		// preferences or context do nothing and return empty results.
		if (context != null) {
			this.context = context;
			dataStore = new PointAppsDbHelper(this.context);
			preferences = this.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE
					| Context.MODE_MULTI_PROCESS);
		}
	}

	/**
	 * @param items already exist AppItems list
	 * @param iconRequired whether or not to require icons
	 * @param container container id given to the added apps
	 * merge app list which are installed on phone with given apps
	 */
	public List mergeLauncherApps(List items, boolean iconRequired, int container) {
		List<AppItem> allApps = new ArrayList<AppItem>();
		if (context != null) {
			// insert the special item
			if (items != null && items.size() > 0) {
				for (int i = 0; i < items.size(); i++) {
					AppItem item = (AppItem) items.get(i);
					// Only items with type 1, the app type, are carried over; they are marked
					// hidden and come before every launcher activity found below.
					if (item.type == 1) {
						item.hidden = true;
						allApps.add(item);
					}
				}
			}

			final PackageManager packageManager = context.getPackageManager();

			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			// Lists every activity on the device that appears in the launcher, one ResolveInfo per
			// launchable activity.
			List<ResolveInfo> infolist = packageManager.queryIntentActivities(mainIntent, 0);
			if (infolist != null) {
				try {

					for (ResolveInfo listResolveInfo : infolist) {
						AppItem appItem = new AppItem();
						appItem.packageName = listResolveInfo.activityInfo.packageName;
						appItem.className = listResolveInfo.activityInfo.name;
						// Skips any launcher activity equal, by AppItem.equals, to an item already
						// carried over, so hidden items are not duplicated.
						if (!allApps.contains(appItem)) {
							// Icon and label loading is costly, so it only happens on request;
							// otherwise the title keeps whatever AppItem sets by default.
							if (iconRequired) {
								appItem.setIcon(listResolveInfo.loadIcon(packageManager));
								//注意还要设置下标题
								CharSequence title = listResolveInfo.loadLabel(packageManager);
								if (title != null) {
									appItem.title = title.toString();
								}else{
									// A two-space title stands in for a missing label, so the item
									// still passes the title checks in savePointApp and
									// replaceContainerApps.
									appItem.title = "  ";
								}
							}
							// Stamps every new item with the requested container id, so it can be
							// stored for that container as is.
							appItem.sortOrder = container;
							allApps.add(appItem);
						}
					}
				} catch (Exception e) {
					// An exception stops the loop; the apps collected up to that point are still
					// returned.
					LogUtil.logException("SLAPPDataHandler", e);
				}
			}
		}
		return allApps;
	}

	/**
	 * Get the pointed apps Intent list.
	 *
	 * @param conatiner
	 *            which container
	 *
	 * @return apps Intent list.
	 */
	public List getAppIntents(final int conatiner) {
		final List<AppItem> items = getPointApps(conatiner);
		final List<String> intents = new ArrayList<String>();
		for (AppItem appItem : items) {
			// Each entry is package and class name joined by AppUtils2.join, in the same order as
			// getPointApps returns the items.
			intents.add(AppUtils2.join(appItem.packageName, appItem.className));
		}

		return intents;
	}

	/**
	 * Synchronized so that two first-time callers cannot both seed the same container's default
	 * rows at once.
	 */
	public synchronized List getPointApps(int conatiner) {
		boolean pointAppModified;
		if (preferences == null) {
			// Without preferences the flag reads as unset, so every call rebuilds the defaults
			// from CommonAppInfo.
			pointAppModified = false;
		} else {
			pointAppModified = preferences.getBoolean(POINT_APPS_IS_MODIFIED_KEY + conatiner, false);
		}
		List pointApps = null;
		if (pointAppModified) {
			pointApps = loadContainerItems(conatiner);
		} else {
			final CommonAppInfo commonAppInfo = new CommonAppInfo(
					context);
			// Loads the default configuration whose packageNames SparseArray supplies the default
			// package list for loadContainerApps.
			commonAppInfo.loadConfig(0);
			pointApps = loadContainerApps(commonAppInfo.packageNames, conatiner);
		}

		return pointApps;
	}

	public void savePointApp(AppItem app) {
		// Items with no title are never stored.
		if (app != null && dataStore != null && app.title != null) {
			// Removing whatever sits at the same index in the same container first keeps a single
			// row per slot.
			removeItem(app, app.sortOrder);
			ContentValues cv = new ContentValues();
			cv.put(ITEM_TYPE_COLUMN, app.type);
			cv.put(PACKAGE_NAME_COLUMN, app.packageName);
			cv.put(CLASS_NAME_COLUMN, app.className);
			cv.put(APP_NAME_COLUMN, app.title);
			cv.put(APP_INDEX_COLUMN, app.flags);
			cv.put(CONTAINER_COLUMN, app.sortOrder);
			dataStore.insert(cv);
			markContainerModified(app.sortOrder);
		}
	}

	public void saveShortcutItem(ShortcutItem shortcutItem) {
		// A shortcut needs both an intent and an icon to be saved, because loadContainerItems
		// rebuilds it from the stored intent and icon bytes.
		if (shortcutItem != null && dataStore != null && shortcutItem.intent != null && shortcutItem.getIcon() != null) {
			removeItem(shortcutItem, shortcutItem.sortOrder);
			ContentValues cv = new ContentValues();
			cv.put(ITEM_TYPE_COLUMN, shortcutItem.type);
			if(shortcutItem.packageName != null){
				cv.put(PACKAGE_NAME_COLUMN, shortcutItem.packageName);
			}
			if(shortcutItem.className != null){
				cv.put(CLASS_NAME_COLUMN, shortcutItem.className);
			}
			cv.put(APP_NAME_COLUMN, shortcutItem.title);
			cv.put(APP_INDEX_COLUMN, shortcutItem.flags);
			cv.put(CONTAINER_COLUMN, shortcutItem.sortOrder);
			
			// The intent is stored as a URI string; loadContainerItems turns it back into an
			// Intent with AndroidUtils.parseIntentUri.
			cv.put(APP_INTENT_COLUMN, AndroidUtils.intentToUri(shortcutItem.intent));
			// Only BitmapDrawable icons can be turned into bytes; for any other drawable the icon
			// column is left unset.
			if(shortcutItem.getIcon() != null && shortcutItem.getIcon() instanceof BitmapDrawable){
				cv.put(SHORTCUT_ICON_COLUMN, BitmapUtils.bitmapToBytes(((BitmapDrawable)shortcutItem.getIcon()).getBitmap()));
			}

			dataStore.insert(cv);
			markContainerModified(shortcutItem.sortOrder);
		}
	}

	public void saveAppWidgetItem(AppWidgetItem appWidgetItem) {
		// A widget id of -1 means no widget is bound, so such items are not stored.
		if (appWidgetItem != null && dataStore != null && appWidgetItem.widgetId != -1) {
			removeItem(appWidgetItem, appWidgetItem.sortOrder);
			ContentValues cv = new ContentValues();
			cv.put(ITEM_TYPE_COLUMN, appWidgetItem.type);
			if(appWidgetItem.packageName != null){
				cv.put(PACKAGE_NAME_COLUMN, appWidgetItem.packageName);
			}
			if(appWidgetItem.className != null){
				cv.put(CLASS_NAME_COLUMN, appWidgetItem.className);
			}
			cv.put(APP_NAME_COLUMN, appWidgetItem.title);
			cv.put(APP_INDEX_COLUMN, appWidgetItem.flags);
			cv.put(CONTAINER_COLUMN, appWidgetItem.sortOrder);
			cv.put(APP_WIDGET_ID, appWidgetItem.widgetId);

			dataStore.insert(cv);
			markContainerModified(appWidgetItem.sortOrder);
		}
	}

	public void saveFolderItem(FolderItem folderItem) {
		// A folder id of -1 means no folder exists, so such items are not stored; the id links the
		// row to FolderDataHandler's contents.
		if (folderItem != null && dataStore != null && folderItem.folderId != -1) {
			removeItem(folderItem, folderItem.sortOrder);
			ContentValues cv = new ContentValues();
			cv.put(ITEM_TYPE_COLUMN, folderItem.type);
			if(folderItem.packageName != null){
				cv.put(PACKAGE_NAME_COLUMN, folderItem.packageName);
			}
			if(folderItem.className != null){
				cv.put(CLASS_NAME_COLUMN, folderItem.className);
			}
			cv.put(APP_NAME_COLUMN, folderItem.title);
			cv.put(APP_INDEX_COLUMN, folderItem.flags);
			cv.put(CONTAINER_COLUMN, folderItem.sortOrder);
			cv.put(FOLDER_ID_COLUMN, folderItem.folderId);

			dataStore.insert(cv);
			markContainerModified(folderItem.sortOrder);
		}
	}

	/**
	 * Remove the item in the corresponding container.
	 *
	 * @param itemApp
	 *            the AppItem will be removed
	 */
	public void removeItem(final AppItem itemApp, final int container) {

		if (itemApp != null && dataStore != null) {
			
			// A slot is identified by its index and container together, so this deletes at most
			// the item's own slot.
			final String where = APP_INDEX_COLUMN + " = ? AND " + CONTAINER_COLUMN
					+ " = ?";
			final String[] whereArgs = { String.valueOf(itemApp.flags), String.valueOf(container) };
			dataStore.delete(where, whereArgs);
			// Container two keeps its indexes contiguous: removing index 2 from rows 0..4 deletes
			// row 2 and renumbers rows 3 and 4 to 2 and 3. Container one keeps its gaps because
			// its indexes are fixed slot numbers.
			if (container == CONTAINER_TWO) {// only container two shifts the following indexes down
				((PointAppsDbHelper) dataStore)
						.execSql("update touchhelper_point_apps_item_table set app_index"
								+ '=' + "app_index-1" + " where " + APP_INDEX_COLUMN + '>' + itemApp.flags
								+ " and "  + CONTAINER_COLUMN + " = " + container);
			}
			
			// A folder's contents are kept by FolderDataHandler under its folder id, so removing
			// the folder row also deletes those contents.
			if (itemApp.type == ITEM_TYPE_FOLDER) {
				FolderItem folderItem = (FolderItem) itemApp;
				FolderDataHandler.getInstance(TouchHelperApplication.getAppContext()).deleteItemsInFolder(folderItem.folderId);
			}
		}
	}

	/**
	 *
	 * Replace the contents of "Point apps".
	 *
	 * @param apps
	 *            the new apps List
	 * @param container
	 *            which container
	 */
	public void replaceContainerApps(final List apps, final int container) {
		if (apps != null && apps.size() >= 0 && dataStore != null) {
			 List pointApps = new ArrayList();
			 int index = 0;
			 final String where = CONTAINER_COLUMN + " = ?";
			 final String[] whereArgs = { String.valueOf(container) };
			 // Every existing row of the container is dropped before the new list is written.
			 dataStore.delete(where, whereArgs);
			for (int i = 0, size = apps.size(); i < size; i++) {
				AppItem appItem = (AppItem)apps.get(i);
				// Null items and items with an empty or missing title are dropped, and the rest
				// are renumbered in order: [A, untitled, B] gives A index 0 and B index 1. The
				// flags of the caller's items are changed in place.
				if (appItem != null && appItem.title != null && !"".equals(appItem.title)) {
					((AppItem)apps.get(i)).flags = index;
					pointApps.add(appItem);
					index++;
				}
			}
			// The container column of each row comes from the item's own sortOrder, not from the
			// container argument.
			insertItems(pointApps);
		}
	}

	public List buildContainerTwoItems(List packageList) {
		List containerItems = new ArrayList();
		if (context != null && packageList != null && packageList.size() > 0) {
			int index = 0;
			for (int i = 0, size = packageList.size(); i < size; i++) {
				String packageName = (String) packageList.get(i);
				// Packages that are not installed, or that have no launcher activity, resolve to
				// null and are skipped without using up an index.
				AppItem appItem = findAppByPackage(packageName);
				if (appItem != null) {
					appItem.sortOrder = CONTAINER_TWO;
					// Indexes run 0, 1, 2 over the packages that resolved, e.g. [a, missing, b]
					// gives a index 0 and b index 1.
					appItem.flags = index;
					containerItems.add(appItem);
					index++;
				}
				
			}
		}
		return containerItems;
	}
	
	/**
	 * Fixed slot indexes for container one; the n-th resolved app gets CONTAINER_ONE_FLAGS[n].
	 */
	private static final int CONTAINER_ONE_FLAGS[] = { 1, 8, 7 };
	
	public List buildContainerOneItems(List packageList) {
		List containerItems = new ArrayList();
		if (context != null && packageList != null && packageList.size() > 0) {
			int index = 0;
			for (int i = 0, size = packageList.size(); i < size; i++) {
				String packageName = (String) packageList.get(i);
				AppItem appItem = findAppByPackage(packageName);
				if (appItem != null) {
					appItem.sortOrder = CONTAINER_ONE;
					appItem.flags = CONTAINER_ONE_FLAGS[index];
					containerItems.add(appItem);
					index++;
				}
				// Stopping at three resolved apps also keeps index inside the three-element
				// CONTAINER_ONE_FLAGS array.
				if (index >= CONTAINER_ONE_COUNT) {
					break;
				}
			}
		}
		return containerItems;
	}
	
	/**
	 * Build the default pointed apps and store them in db.
	 *
	 * @param packageList
	 *            default packageName list.
	 * 
	 * @return pointed apps
	 */
	private List loadContainerApps(SparseArray packageList, int conatiner) {
		
		// build items
		List packageNames = new ArrayList();
		// SparseArray.valueAt walks the entries in ascending key order, so the defaults keep the
		// order of their keys.
		for (int i = 0, size = packageList.size(); i < size; i++) {
			packageNames.add(packageList.valueAt(i));
		}
		List items = null;
		// For any container other than one or two, items stays null: nothing is inserted, but the
		// container's rows are still deleted and its flag still set.
		if (conatiner == CONTAINER_TWO) {
			items = buildContainerTwoItems(packageNames);
			
			// go clock app
			if (context != null) {
				// When the device supports the clock app, its entry is appended after the resolved
				// defaults.
				final boolean isSupportedGClockAPP = DeviceUtils.isClockAppSupported(context);
				if (isSupportedGClockAPP) {
					addDefaultApp(context, items, conatiner, "com.evrotia.darlingclock",
							"com.evrotia.darlingclock.activity.AlarmMainActivity", R.string.go_clock_app_name, R.drawable.ic_goclock);
				}
			}
			
		} else if (conatiner == CONTAINER_ONE) {
			items = buildContainerOneItems(packageNames);
		}
		
		// Old rows are cleared before the defaults go in, so seeding the same container again does
		// not duplicate rows.
		deleteContainerRows(conatiner);
		
		insertItems(items);
		
		// Once the flag is set, getPointApps reads this container from the table and no longer
		// rebuilds it from the defaults.
		markContainerModified(conatiner);
		
		return items;
	}

	private void addDefaultApp(Context context, List items, int conatiner, String packageName, String className, int titleResId, int iconResId) {
		if (context != null && items != null) {
			AppItem goClockAppItem = null;
			// If the package is installed, its real launcher activity, label and icon are used;
			// otherwise the item is built from the given class name and bundled resources.
			if (this.context != null && AppLauncherUtils.isPackageInstalled(this.context, packageName)) {
				goClockAppItem = findAppByPackage(packageName);
				if (goClockAppItem != null) {
					// Using items.size() as the index appends at the end: with four items already
					// present, the new one gets index 4.
					goClockAppItem.flags = items.size();
				} else {
					goClockAppItem = new AppItem();
					goClockAppItem.packageName = packageName;
					goClockAppItem.className = className;
					goClockAppItem.title = TouchHelperApplication.getInstance().getResources().getString(titleResId);
					goClockAppItem.setIcon(TouchHelperApplication.getInstance().getResources().getDrawable(iconResId));
					goClockAppItem.flags = items.size();
				}
			} else {
				goClockAppItem = new AppItem();
				goClockAppItem.packageName = packageName;
				goClockAppItem.className = className;
				goClockAppItem.title = TouchHelperApplication.getInstance().getResources().getString(titleResId);
				goClockAppItem.setIcon(TouchHelperApplication.getInstance().getResources().getDrawable(iconResId));
				goClockAppItem.flags = items.size();
			}
			goClockAppItem.sortOrder = conatiner;
			items.add(goClockAppItem);
		}
	}

	private void deleteContainerRows(int container) {
		if (dataStore != null) {
			final String where = CONTAINER_COLUMN + " = ?";
			final String[] whereArgs = { String.valueOf(container) };
			dataStore.delete(where, whereArgs);
		}
	}

	private void markContainerModified(int container) {
		// mark the modified flag, and will load the data from db next time
		if (preferences != null) {
			preferences.edit().putBoolean(POINT_APPS_IS_MODIFIED_KEY + container, true).commit();
		}
	}

	/**
	 * Insert the items at once into database.
	 *
	 * @param apps
	 *            apps List
	 */
	private void insertItems(final List apps) {
		// Each item becomes one row; its type decides which extra columns are filled.
		if (apps != null && apps.size() >= 0 && dataStore != null) {
			for (int i = 0, size = apps.size(); i < size; i++) {

				final ContentValues cv = new ContentValues();
				AppItem appItem = (AppItem) apps.get(i);
				cv.put(ITEM_TYPE_COLUMN, appItem.type);
				cv.put(PACKAGE_NAME_COLUMN, appItem.packageName);
				cv.put(CLASS_NAME_COLUMN, appItem.className);
				cv.put(APP_NAME_COLUMN, appItem.title);
				cv.put(APP_INDEX_COLUMN, appItem.flags);
				cv.put(CONTAINER_COLUMN, appItem.sortOrder);
				
				// Shortcut rows also keep the serialized intent and, for bitmap icons, the icon
				// bytes, as in saveShortcutItem.
				if(appItem.type == ITEM_TYPE_SHORTCUT && appItem instanceof ShortcutItem){
					ShortcutItem shortcutItem = (ShortcutItem)appItem;
					cv.put(APP_INTENT_COLUMN, AndroidUtils.intentToUri(shortcutItem.intent));
					if(shortcutItem.getIcon() != null && shortcutItem.getIcon() instanceof BitmapDrawable){
						cv.put(SHORTCUT_ICON_COLUMN, BitmapUtils.bitmapToBytes(((BitmapDrawable)shortcutItem.getIcon()).getBitmap()));
					}
				}else if(appItem.type == ITEM_TYPE_FOLDER){
					// Folder items are cast by type code alone; the row keeps the folder id and,
					// for bitmap icons, the icon bytes.
					FolderItem folderItem = (FolderItem)appItem;
					cv.put(FOLDER_ID_COLUMN, folderItem.folderId);
					if(folderItem.getIcon() != null && folderItem.getIcon() instanceof BitmapDrawable){
						cv.put(SHORTCUT_ICON_COLUMN, BitmapUtils.bitmapToBytes(((BitmapDrawable)folderItem.getIcon()).getBitmap()));
					}
				}else if(appItem.type == ITEM_TYPE_APPWIDGET){
					// Widget rows keep only the widget id; loadContainerItems rebuilds the whole
					// item from it through AppWidgetHelper.
					AppWidgetItem appWidgetItem = (AppWidgetItem)appItem;
					cv.put(APP_WIDGET_ID, appWidgetItem.widgetId);
				}

				dataStore.insert(cv);
			}
		}
	}

	public AppItem findAppByPackage(String packageName) {
		AppItem app = null;
		if (packageName != null) {
			final PackageManager packageManager = context.getPackageManager();
			try {
				// Throws NameNotFoundException when the package is not installed; the catch below
				// then leaves the result null.
				final PackageInfo pinfo = packageManager.getPackageInfo(packageName, 0);
				final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				mainIntent.setPackage(pinfo.packageName);
				List<ResolveInfo> infolist = packageManager.queryIntentActivities(mainIntent, 0);
				if (infolist != null && infolist.size() > 0) {

					// Only the first launcher activity of the package is used, when there are
					// several.
					ResolveInfo listResolveInfo = infolist.get(0);
					app = new AppItem();
					app.packageName = packageName;
					app.className = listResolveInfo.activityInfo.name;
					app.setIcon(listResolveInfo.activityInfo.loadIcon(packageManager));
					app.title = listResolveInfo.activityInfo.loadLabel(packageManager).toString();
					if (app.title == null) {
						app.title = "  ";
					}
				}

			} catch (PackageManager.NameNotFoundException e) {
				LogUtil.logException("SLAPPDataHandler", e);
			} catch (Exception e) {
				LogUtil.logException("SLAPPDataHandler", e);
			} catch (OutOfMemoryError e) {
				LogUtil.logError("SLAPPDataHandler", e);
			}
		}
		return app;
	}

	/**
	 * Looks up the current launcher icon for a stored app row; it returns null when the package is
	 * missing, has no launcher activity, or loading fails.
	 */
	private Drawable loadAppIcon(String packageName, String className) {
		Drawable icon = null;
		if (packageName == null) {
			return icon;
		}
		final PackageManager packageManager = context.getPackageManager();
		try {

			final PackageInfo pinfo = packageManager.getPackageInfo(packageName, 0);

			final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			mainIntent.setPackage(pinfo.packageName);
			List<ResolveInfo> infolist = packageManager.queryIntentActivities(mainIntent, 0);

			if (infolist != null && infolist.size() > 0) {
				for (ResolveInfo info : infolist) {
					// The activity that matches the stored class name is preferred, so a package
					// with several launcher activities shows the right icon.
					if (info.activityInfo.name.equals(className)) {
						return info.activityInfo.loadIcon(packageManager);
					}
				}
				// no activity matches the class name, use the first one
				return infolist.get(0).activityInfo.loadIcon(packageManager);
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.logException("SLAPPDataHandler", e);
		} catch (Exception e) {
			LogUtil.logException("SLAPPDataHandler", e);
		} catch (OutOfMemoryError e) {
			LogUtil.logError("SLAPPDataHandler", e);
		}
		return icon;
	}
	
	public List loadContainerItems(int container) {
		final List<AppItem> items = new ArrayList<AppItem>();
		final List<String> pkNames = new ArrayList<String>();
		if (dataStore != null) {
			final String where = CONTAINER_COLUMN + " = ?";
			final String[] whereArgs = { String.valueOf(container) };
			// No sort order is given, so rows come back in whatever order the store returns; an
			// item's position is carried by flags, not by list order.
			Cursor cursor = dataStore.query(null, where, whereArgs, null);
			// An empty container returns an empty list after closing the cursor.
			if (cursor == null || cursor.getCount() <= 0) {
				CursorUtils.closeCursor(cursor);
				return items;
			}

			try {
				if (cursor.moveToFirst()) {
					do {
						// 获取内容
						int itemType = cursor.getInt(cursor.getColumnIndex(ITEM_TYPE_COLUMN));
						// Rows with type 0 are treated as plain apps, for compatibility with older
						// databases.
						if(itemType == 0){//兼容旧版本数据库
							itemType = ITEM_TYPE_APP;
						}
						
						AppItem appItem = null;
						
						if(itemType == ITEM_TYPE_SHORTCUT){
							appItem = new ShortcutItem();
							appItem.packageName = cursor.getString(cursor.getColumnIndex(PACKAGE_NAME_COLUMN));
							appItem.className = cursor.getString(cursor.getColumnIndex(CLASS_NAME_COLUMN));
							byte[] shortcutIconBytes = cursor.getBlob(cursor.getColumnIndex(SHORTCUT_ICON_COLUMN));
							// Shortcut icons come from the stored bytes, not from the package
							// manager, because a shortcut may not map to a single activity.
							appItem.setIcon(new BitmapDrawable(TouchHelperApplication.getAppContext().getResources(), BitmapUtils.bytesToBitmap(shortcutIconBytes)));
							String intentUri = cursor.getString(cursor.getColumnIndex(APP_INTENT_COLUMN));
							Intent intent = AndroidUtils.parseIntentUri(intentUri);
							((ShortcutItem)appItem).intent = intent;
						}else if(itemType == ITEM_TYPE_FOLDER){
							appItem = new FolderItem();
							appItem.packageName = cursor.getString(cursor.getColumnIndex(PACKAGE_NAME_COLUMN));
							appItem.className = cursor.getString(cursor.getColumnIndex(CLASS_NAME_COLUMN));
							long folderId = cursor.getLong(cursor.getColumnIndex(FOLDER_ID_COLUMN));
							((FolderItem)appItem).folderId = folderId;
						}else if(itemType == ITEM_TYPE_APPWIDGET){
							int widgetId = cursor.getInt(cursor.getColumnIndex(APP_WIDGET_ID));
							// Widget items are rebuilt by AppWidgetHelper from the stored widget
							// id alone; the title, index and container below are then laid over
							// it.
							appItem = AppWidgetHelper.getInstance().createWidgetItem(widgetId);
						}else{
							appItem = new AppItem();
							appItem.packageName = cursor.getString(cursor.getColumnIndex(PACKAGE_NAME_COLUMN));
							appItem.className = cursor.getString(cursor.getColumnIndex(CLASS_NAME_COLUMN));
							// Plain app icons are not stored; they are looked up live, so a
							// removed package yields no icon here.
							appItem.setIcon(loadAppIcon(appItem.packageName, appItem.className));
						}
						
						appItem.title = cursor.getString(cursor.getColumnIndex(APP_NAME_COLUMN));
						appItem.flags = cursor.getInt(cursor.getColumnIndex(APP_INDEX_COLUMN));
						appItem.sortOrder = cursor.getInt(cursor.getColumnIndex(CONTAINER_COLUMN));
						// apps whose icon could not be loaded get a built-in icon
						if (appItem.getIcon() == null && appItem.type != ITEM_TYPE_FOLDER) {
							if (appItem.packageName != null && "com.sytadex.go.launcherex".equals(appItem.packageName)) {

								appItem.setIcon(TouchHelperApplication.getInstance().getResources().getDrawable(R.drawable.golauncher_icon));
							} else if (appItem.packageName != null && "com.evrotia.go.mini.launcher.pro".equals(appItem.packageName)) {
								appItem.setIcon(TouchHelperApplication.getInstance().getResources().getDrawable(R.drawable.minilauncher_icon));
							} else if (appItem.packageName != null && "com.evrotia.darlingclock".equals(appItem.packageName)) {
								appItem.setIcon(TouchHelperApplication.getInstance().getResources().getDrawable(R.drawable.ic_goclock));
							} else {
								appItem.setIcon(TouchHelperApplication.getInstance().getResources().getDrawable(R.drawable.ic_launcher_application));
							}
							items.add(appItem);
						} else {
							items.add(appItem);
						}

						pkNames.add(appItem.packageName);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				LogUtil.logException("SLAPPDataHandler", e);
			} finally {
				CursorUtils.closeCursor(cursor);
			}
		}
		return items;
	}
}
