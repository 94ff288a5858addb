/*
 * Stores the contents of touch-point folders in one SQLite table and rebuilds app, shortcut and
 * widget items from it. Each row is keyed by in_folder_id and by its mindex position, which comes
 * from an item's flags field, while installTime carries the folder id on in-memory items. The save
 * and remove methods write through FolderItemDao. loadItems reads rows in mindex order and
 * restores icons from PackageManager or from the stored blob. loadFolderAsync runs that load on a
 * new thread and then draws a 2x2 folder icon from the first four items.
 */
package com.sytadex.go.toucher.folder2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.sytadex.go.toucher.appwidget.AppWidgetHelper;
import com.sytadex.go.toucher.appwidget.AppWidgetItem;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.db.CursorUtils;
import com.sytadex.go.touchhelperex.db.TableOperations;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.touchPoint.AppItem;
import com.sytadex.go.touchhelperex.touchPoint.ShortcutItem;
import com.sytadex.go.utils.AndroidUtils;
import com.sytadex.go.utils.BitmapUtils;
import com.sytadex.go.utils.LogUtil;
import com.sytadex.go.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @brief 触点文件夹数据读写
 */
public class FolderDataHandler {

	private static FolderDataHandler mInstance;

	private Context context;
	private TableOperations dao;

	/**
	 * Only a non-null context creates the DAO. With a null context, both context and dao stay
	 * null, so every method guarded on them does nothing or returns an empty list.
	 */
	private FolderDataHandler(Context context) {
		if (context != null) {
			this.context = context;
			dao = new FolderItemDao(this.context);
		}
	}

	/**
	 * The context from the first call is kept for the life of the shared instance, and contexts
	 * passed later are ignored.
	 */
	public static FolderDataHandler getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new FolderDataHandler(context);
		}

		return mInstance;
	}

	/**
	 * Builds a list for choosing folder contents. Items of type 1 from curItems are kept and
	 * marked hidden, then each launcher activity not already in the list, by AppItem.equals, is
	 * appended. isLoad decides whether icons and labels are loaded. Appended items get sortOrder
	 * -1 and carry folderId in installTime. If an exception is thrown mid-loop, it is logged and
	 * the items gathered so far are returned.
	 */
	public List buildAppList(List curItems, boolean isLoad, long folderId) {
		List items = new ArrayList();
		if (context != null) {
			// 根据上次应用列表进行处理
			if (curItems != null && curItems.size() > 0) {
				int size = curItems.size();
				for (int i = 0; i < size; i++) {
					AppItem item = (AppItem) curItems.get(i);
					// Only type 1 entries are carried over, and other types in curItems are
					// dropped.
					if (item.type == 1) {
						item.hidden = true;
						items.add(item);
					}
				}
			}

			// 查询所有启动器入口
			PackageManager manager = context.getPackageManager();
			List apps = null;
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			apps = manager.queryIntentActivities(mainIntent, 0);
			if (apps != null) {
				try {
					for (ResolveInfo info : (List<ResolveInfo>) apps) {
						AppItem item = new AppItem();
						item.packageName = info.activityInfo.packageName;
						item.className = info.activityInfo.name;
						if (!items.contains(item)) {
							if (isLoad) {
								item.setIcon(info.loadIcon(manager));
								CharSequence temp = info.loadLabel(manager);
								if (temp != null) {
									item.title = temp.toString();
								} else {
									// A blank label keeps title non-null and non-empty, which
									// saveApp and saveItems require before they write an item.
									item.title = "  ";
								}
							}
							item.sortOrder = -1;
							item.installTime = folderId;
							items.add(item);
						}
					}
				}
				catch (Exception e) {
					LogUtil.logException("FolderDataHandler", e);
				}
			}
		}
		return items;
	}

	/**
	 * Synchronized so that the background thread of loadFolderAsync and other callers do not run
	 * loadItems at the same time on this instance.
	 */
	public synchronized List getItems(Long folderId) {
		return loadItems(folderId);
	}

	/**
	 * Deletes the row at position item.flags in the folder, then moves every later position down
	 * by one. Example: rows at 0, 1, 2 and 3 with flags 1 leave rows at 0, 1 and 2.
	 */
	public void removeItem(AppItem item, long folderId) {
		if (item != null) {
			if (dao != null) {// 删除对应应用，在当前应用后面的应用index-1
				dao.delete("mindex = ? AND in_folder_id = ?", new String[] {
						String.valueOf(item.flags), String.valueOf(folderId) });
				((FolderItemDao) dao)
						.execSql("update toucher_folder_apps_item_table set mindex=mindex-1 where mindex>"
								+ item.flags + " and in_folder_id = " + folderId);
			}
		}

	}

	public void deleteItemsInFolder(long folderId) {
		if (dao != null) {
			dao.delete("in_folder_id = ?", new String[] { String.valueOf(folderId) });
		}
	}

	public void saveApp(AppItem item) {

		if (item != null && dao != null && item.title != null) {
			// Deleting the row at the same mindex first keeps one row per position. installTime is
			// the folder id here, as in the shortcut and widget savers.
			removeItem(item, item.installTime);
			ContentValues values = new ContentValues();
			values.put("item_type", item.type);
			values.put("pkg_name",
					item.packageName);
			values.put("main_class_name", item.className);

			values.put("app_name", item.title);
			values.put("mindex", item.flags);
			values.put("in_folder_id", item.installTime);
			dao.insert(values);
		}
	}

	public void saveShortcut(ShortcutItem item) {

		// A shortcut is saved only when it has both an intent and an icon. The icon blob is
		// written only for a BitmapDrawable, and other drawables leave the icon column unset.
		if (item != null && dao != null && item.intent != null && item.getIcon() != null) {
			removeItem(item, item.installTime);
			ContentValues values = new ContentValues();
			values.put("item_type", item.type);
			if (item.packageName != null) {
				values.put("pkg_name",
						item.packageName);
			}
			if (item.className != null) {
				values.put("main_class_name", item.className);
			}
			values.put("app_name", item.title);
			values.put("mindex", item.flags);
			values.put("in_folder_id", item.installTime);

			// The intent is stored as a URI string, which loadItems turns back into an Intent with
			// parseIntentUri.
			String intent = AndroidUtils.intentToUri(item.intent);
			values.put("intent", intent);
			Drawable icon = item.getIcon();
			if (icon != null && icon instanceof BitmapDrawable) {
				byte[] bitmap = BitmapUtils.bitmapToBytes(((BitmapDrawable) icon).getBitmap());
				values.put("icon", bitmap);
			}
			dao.insert(values);
		}
	}

	/**
	 * 保存一个Widget到数据库
	 */
	public void saveAppWidget(AppWidgetItem item) 
	{
		// A widgetId of -1 is not saved. -1 is also the default the version-10 upgrade gives the
		// app_widget_id column.
		boolean condition = (item != null && dao != null && item.widgetId != -1);
		if (condition) {
			removeItem(item, item.installTime);
			ContentValues values = new ContentValues();
			values.put("item_type", item.type);
			if (item.packageName != null) {
				values.put("pkg_name",
						item.packageName);
			}
			if (item.className != null) {
				values.put("main_class_name", item.className);
			}
			values.put("app_name", item.title);
			values.put("mindex", item.flags);
			values.put("in_folder_id", item.installTime);
			values.put("app_widget_id", item.widgetId);

			dao.insert(values);
		}
	}

	/**
	 * Replaces all rows of folderId with the given items. Positions are renumbered from 0 over
	 * items with a non-empty title, and the others are skipped. Example: titles A, empty, B give A
	 * flags 0 and B flags 1. Each row's folder id comes from the item's installTime, not from
	 * folderId.
	 */
	public void saveItems(List items, long folderId) {
		if (items != null && items.size() >= 0 && dao != null) {
			List allItems = new ArrayList();
			dao.delete("in_folder_id = ?", new String[] { String.valueOf(folderId) });

			int index = 0;
			int size = items.size();
			for (int i = 0; i < size; i++) {
				AppItem item = (AppItem) items.get(i);
				if (item != null
						&& item.title != null
						&& !("".equals(item.title))) {
					((AppItem) items.get(i)).flags = index;
					allItems.add(item);
					index++;
				}
			}
			insertItems(allItems);
		}
	}

	/**
	 * Writes one row per item. Type 2 shortcuts also store their intent URI and their bitmap icon.
	 * Type 5 items are cast to AppWidgetItem to store the widget id, so they must be of that
	 * class.
	 */
	private void insertItems(List allItems) {
		if (allItems != null && allItems.size() >= 0 && dao != null) {
			ContentValues values = null;
			for (AppItem item : (List<AppItem>) allItems) {
				values = new ContentValues();
				values.put("item_type", item.type);
				values.put("pkg_name",
						item.packageName);
				values.put("main_class_name", item.className);
				values.put("app_name", item.title);
				values.put("mindex", item.flags);
				values.put("in_folder_id", item.installTime);
				if (item.type == 2 && item instanceof ShortcutItem) {
					ShortcutItem shortcut = (ShortcutItem) item;
					String intent = AndroidUtils.intentToUri(shortcut.intent);
					values.put("intent", intent);
					Drawable icon = shortcut.getIcon();
					if (icon != null && icon instanceof BitmapDrawable) {
						byte[] bitmap = BitmapUtils
								.bitmapToBytes(((BitmapDrawable) icon).getBitmap());
						values.put("icon", bitmap);
					}
				} else if (item.type == 5) {
					AppWidgetItem awitem = (AppWidgetItem) item;
					values.put("app_widget_id", awitem.widgetId);
				}
				dao.insert(values);
			}
		}
	}

	/**
	 * Reads the folder's rows in mindex order and rebuilds typed items from them. If an exception
	 * is thrown, the loop stops and the items built so far are returned. The cursor is closed on
	 * both the empty path and the non-empty path.
	 */
	private List loadItems(long folderId) {
		List items = new ArrayList();
		List pckNames = new ArrayList();
		if (dao != null) {
			Cursor cursor = dao.query(null,
					"in_folder_id = ?",
					new String[] { String.valueOf(folderId) },
					"mindex asc");
			if (cursor != null && cursor.getCount() > 0) {
				try {
					if (cursor.moveToFirst()) {
						do {
							AppItem item = null;
							int type = cursor.getInt(cursor
									.getColumnIndex("item_type"));
							// 类型为0时按普通应用处理
							if (type == 0) {
								type = 1;
							}

							// A shortcut gets its icon from the stored blob and its intent from
							// the URI string, not from PackageManager.
							if (type == 2) {
								item = new ShortcutItem();
								item.packageName = cursor.getString(cursor
										.getColumnIndex("pkg_name"));
								item.className = cursor.getString(cursor
										.getColumnIndex("main_class_name"));

								byte[] bitmap = cursor.getBlob(cursor
										.getColumnIndex("icon"));
								// 获取icon、intent
								item.setIcon(new BitmapDrawable(TouchHelperApplication
										.getAppContext().getResources(), BitmapUtils
										.bytesToBitmap(bitmap)));
								String intentInfo = cursor.getString(cursor
										.getColumnIndex("intent"));
								((ShortcutItem) item).intent = AndroidUtils
										.parseIntentUri(intentInfo);

							} else if (type == 5) {
								int widgetId = cursor.getInt(cursor
										.getColumnIndex("app_widget_id"));
								// A widget item is rebuilt by AppWidgetHelper from the stored
								// widget id alone.
								item = AppWidgetHelper.getInstance().createWidgetItem(widgetId);

							} else {
								// Every other type, including 0 mapped to 1, becomes a plain
								// AppItem whose icon is looked up from the installed package.
								item = new AppItem();

								item.packageName = cursor.getString(cursor
										.getColumnIndex("pkg_name"));
								item.className = cursor.getString(cursor
										.getColumnIndex("main_class_name"));
								// 获取图标
								item.setIcon(loadAppIcon(item.packageName, item.className));
							}

							item.title = cursor
									.getString(cursor
											.getColumnIndex("app_name"));

							item.flags = cursor
									.getInt(cursor
											.getColumnIndex("mindex"));
							// These are the same values buildAppList sets, so items that are saved
							// again write back under this folder.
							item.sortOrder = -1;
							item.installTime = folderId;
							// When no icon was found, for example because the package is not
							// installed, two specific package names get their own bundled
							// drawables and any other item gets the generic application icon.
							if (item.getIcon() == null) {
								if (item.packageName != null
										&& "com.sytadex.go.launcherex"
												.equals(item.packageName)) {
									item.setIcon(TouchHelperApplication.getInstance()
											.getResources()
											.getDrawable(R.drawable.golauncher_icon));
								} else if (item.packageName != null
										&& "com.evrotia.go.mini.launcher.pro"
												.equals(item.packageName)) {
									item.setIcon(TouchHelperApplication
											.getInstance()
											.getResources()
											.getDrawable(R.drawable.minilauncher_icon));
								} else {
									item.setIcon(TouchHelperApplication
											.getInstance()
											.getResources()
											.getDrawable(
													R.drawable.ic_launcher_application));
								}
							}
							items.add(item);

							pckNames.add(item.packageName);

						} while (cursor.moveToNext());
					}
				}
				catch (Exception e) {
					LogUtil.logException("FolderDataHandler", e);
				}
				finally {
					CursorUtils.closeCursor(cursor);
				}
			}
			else {
				CursorUtils.closeCursor(cursor);
			}
		}

		return items;
	}

	/**
	 * Returns the icon of the package's launcher activity named className, or the icon of its
	 * first launcher activity when none matches. Returns null when packageName is null, when the
	 * package is not installed, when it has no launcher activity, or when loading runs out of
	 * memory.
	 */
	private Drawable loadAppIcon(String packageName, String className) {

		Drawable iconDrawable = null;
		if (packageName != null) {
			PackageManager manager = context.getPackageManager();

			try {
				PackageInfo info = manager.getPackageInfo(packageName, 0);
				Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
				resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				resolveIntent.setPackage(info.packageName);
				List apps = null;
				apps = manager.queryIntentActivities(resolveIntent, 0);
				if (apps != null && apps.size() > 0) {
					for (Iterator resolveInfo = apps.iterator(); resolveInfo
							.hasNext();) {
						ResolveInfo resolveInfo2 = (ResolveInfo) resolveInfo.next();
						if (resolveInfo2.activityInfo.name.equals(className)) {
							return resolveInfo2.activityInfo.loadIcon(manager);
						}
					}
					// 如果找不到有该类名为主Activity的应用，默认取第一个Activity为它的icon
					return ((ResolveInfo) apps.get(0)).activityInfo
							.loadIcon(manager);
				}
			}
			catch (PackageManager.NameNotFoundException e) {
				LogUtil.logException("FolderDataHandler", e);
			}
			catch (Exception e) {
				LogUtil.logException("FolderDataHandler", e);
			}
			catch (OutOfMemoryError e) {
				LogUtil.logError("FolderDataHandler", e);
			}
		}

		return iconDrawable;
	}

	/**
	 * Loads the folder on a new thread, where it sets items, clears loading and builds the icon
	 * before calling the listener. onFolderLoaded therefore runs on that background thread, not on
	 * the caller's thread.
	 */
	public void loadFolderAsync(final FolderItem folder,
			final FolderLoadListener listener) {
		new Thread() {

			@Override
			public void run() {
				super.run();
				folder.items = (ArrayList) getItems(folder.folderId);
				folder.loading = false;
				folder.setIcon(createFolderIcon(folder));
				if (listener != null) {
					listener.onFolderLoaded();
				}
			}
		}.start();
	}

	/**
	 * Draws the icons of up to the first four items into a 2x2 grid on a 48 dp square bitmap.
	 * Returns null for a null or empty folder.
	 */
	public Drawable createFolderIcon(FolderItem folder) {
		Drawable drawable = null;
		if (folder != null && folder.items != null && folder.items.size() > 0) {
			int size = folder.items.size() > 4 ? 4 : folder.items.size();
			int dimen = ScreenUtils.dipToPx(48.0F);
			Bitmap bitmap = Bitmap.createBitmap(dimen, dimen, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			float margin = 0.1F * dimen;
			float padding = 0.1F * dimen;
			for (int i = 0; i < size; ++i) {
				AppItem item = (AppItem) folder.items.get(i);

				if (item != null && item.getIcon() != null) {
					Drawable icon = item.getIcon();
					icon.setBounds(0, 0,
							icon.getIntrinsicWidth(),
							icon.getIntrinsicHeight());

					// 2x2 网格，每个图标占 0.35 宽度
					float x = margin * (i % 2 + 1) + dimen * 0.35F * (i % 2);
					// Example with dimen = 100: margin is 10 and each cell is 35, so cells start
					// at (10,10), (55,10), (10,55) and (55,55). This leaves a 10 px border on the
					// right and at the bottom.
					float y = margin * (i / 2 + 1) + dimen * 0.35F * (i / 2);

					// Scaling from the intrinsic size given in setBounds makes every icon fill
					// exactly one 35% cell, whatever its original size.
					float scaleX = dimen * 0.35F / icon.getIntrinsicWidth();
					float scaleY = dimen * 0.35F / icon.getIntrinsicHeight();

					canvas.save();
					canvas.translate(x, y);
					canvas.scale(scaleX, scaleY);
					icon.draw(canvas);
					canvas.restore();
				}
			}
			drawable = new BitmapDrawable(TouchHelperApplication
					.getAppContext()
					.getResources(), bitmap);
		}
		return drawable;
	}

	/**
	 * Deletes the stored items of each listed folder id, one delete per folder.
	 */
	public void removeFolders(List folderIds) {
		if (folderIds != null && folderIds.size() > 0) {
			for (Long folderId : (List<Long>) folderIds) {
				deleteItemsInFolder(folderId);
			}
		}
	}
}
