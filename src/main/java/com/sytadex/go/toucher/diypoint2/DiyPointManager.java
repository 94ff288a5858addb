/*
 * Turns rows from DiyPointDatabase into PictureItem objects for display, and adds or deletes rows
 * by id. Each read decodes the stored icon blob and composes it with the diypoint_foreground
 * drawable to make a thumbnail. It then tags the item with key "diypoint_<id>", kind 1 and a
 * background key from ThemeManager. A shared instance is created on the first getInstance call.
 * When the manager is built with a null context the database is never created, and each method
 * returns null, zero, an empty item or nothing.
 */
package com.sytadex.go.toucher.diypoint2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.db.TableOperations;
import com.sytadex.go.touchhelperex.theme.PictureItem;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义触屏点数据管理器
 */
public class DiyPointManager {
	/**
	 * Created by the first getInstance call; later calls reuse it and ignore the context they
	 * pass.
	 */
	private static DiyPointManager manager = null;

	private TableOperations diyDatabase;
	private Context context;

	/**
	 * A null context leaves both fields null, and every method then returns early.
	 */
	public DiyPointManager(Context context) {
		if (context != null) {
			this.context = context;
			diyDatabase = new DiyPointDatabase(this.context);
		}
	}

	public static DiyPointManager getInstance(Context context) {
		if (null == manager) {
			manager = new DiyPointManager(context);
		}

		return manager;
	}

	/**
	 * 获取所有自定义触屏点，按id从新到旧排列
	 */
	public List getAllDiyPoints() {
		Cursor c = null;
		List diyPoints = null;

		// Returns null rather than an empty list when there is no database.
		if (diyDatabase == null) {
			return diyPoints;
		} else {
			diyPoints = new ArrayList();
		}

		try {
			// 按id从新到旧检索自定义触屏点数据库
			c = diyDatabase.query(null, null, null, "id desc");

			// An empty table yields an empty list.
			if (c != null && c.getCount() > 0) {
				if (c.moveToFirst()) {
		  			PictureItem item;

					do {
    					item = new PictureItem(1);
						item.position = c.getInt(c.getColumnIndex("id"));
						item.icon = BitmapUtils.bytesToBitmap(c.getBlob(c.getColumnIndex("icon")));
						
						// 组装触屏点
						Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

						Bitmap background = BitmapFactory.decodeResource(context.getResources(), R.drawable.diypoint_foreground);
                        item.thumbnail = BitmapUtils.composeBitmaps(item.icon, background, paint);

						// The key comes from the row id, for example id 12 gives "diypoint_12".
						item.key = "diypoint_" + item.position;
						item.kind =  1;
						// nextPointBgKey is called once for each item built.
						item.bgKey = ThemeManager.getInstance().nextPointBgKey();
						item.packageName = "com.sytadex.go.toucherpro";

						diyPoints.add(item);
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}

		// If an exception stops the loop, the items built before it are still returned.
		return diyPoints;
	}

	/**
	 * Counts rows by running a full query and reading its size; returns 0 when there is no
	 * database, the table is empty or the query throws.
	 */
	public int getDiyPointCount() {
		Cursor c = null;

		if (diyDatabase == null) {
			return 0;
		}

		try {
			// 按id从新到旧检索点数据库
			c = diyDatabase.query(null, null, null, "id desc");

			if (c != null && c.getCount() > 0) {
				return c.getCount();
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return 0;
	}

	public void deleteDiyPoint(int id) {
		if (diyDatabase == null) {
			return;
		}

		// Removes the row with this id; an id with no row deletes nothing.
		diyDatabase.delete("id" + " = ?", new String[] {String.valueOf(id)});
	}

	/**
	 * Never returns null: with no database or no matching row, the item keeps the defaults of
	 * PictureItem(1).
	 */
	public PictureItem getDiyPoint(int id) {
		Cursor c = null;
		PictureItem item = new PictureItem(1);

		if (diyDatabase == null) {
			return item;
		}

		try {
			c = diyDatabase.query(null, "id" + " = ?", new String[]{String.valueOf(id)}, null);

			if (c != null && c.moveToFirst()) {
				item.position = c.getInt(c.getColumnIndex("id"));
				item.icon = BitmapUtils.bytesToBitmap(c.getBlob(c.getColumnIndex("icon")));
				
				// 组装触屏点
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

				Bitmap background = BitmapFactory.decodeResource(context.getResources(), R.drawable.diypoint_foreground);
                item.thumbnail = BitmapUtils.composeBitmaps(item.icon, background, paint);
				
				item.key = "diypoint_" + item.position;
				item.kind =  1;
				item.bgKey = ThemeManager.getInstance().nextPointBgKey();
				item.packageName = "com.sytadex.go.toucherpro";
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return item;
	}
	
	/**
	 * Stores the blob with the current time and type 1, then returns the new row id cast to int,
	 * or 0 when there is no database or the id could not be read.
	 */
	public int addDiyPoint(byte[] blob) {
		long id = 0;
		
		if (diyDatabase == null) {
			return (int) id;
		}

		ContentValues values = new ContentValues();
		values.put("date", System.currentTimeMillis());
		values.put("icon", blob);
		values.put("type", 1);
		
		id = diyDatabase.insert(values);
		return (int) id;
	}
}
