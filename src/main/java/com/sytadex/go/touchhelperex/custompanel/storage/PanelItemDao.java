/*
 * Provides insert, query, delete and update on the custom panel item table. Each operation fetches
 * the database from CALLBACK with the stored context and hands it, with the table name, to the
 * matching BaseDBHelper routine. CALLBACK is the table's schema hook: it creates the table, and on
 * an upgrade from a version below 3 it drops and recreates the table and clears the two modified
 * flags that PanelItemRepository reads.
 */
package com.sytadex.go.touchhelperex.custompanel.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytadex.go.touchhelperex.db.BaseDBHelper;
import com.sytadex.go.touchhelperex.db.TableOperations;
import com.sytadex.go.touchhelperex.db.TouchDbHelper;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;

public class PanelItemDao extends BaseDBHelper implements TableOperations {

    private Context context;

    public PanelItemDao(Context context) {
        this.context = context;
    }

    public long insert(ContentValues cv) {
        return insertRow(CALLBACK.getDatabase(context), TABLE, cv);
    }

    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return queryRows(CALLBACK.getDatabase(context), TABLE, projection, selection, selectionArgs, sortOrder);
    }

    public int delete(String selection, String[] selectionArgs) {
        return deleteRows(CALLBACK.getDatabase(context), TABLE, selection, selectionArgs);
    }

    public int update(ContentValues cv, String selection, String[] selectionArgs) {
        return updateRows(CALLBACK.getDatabase(context), TABLE, cv, selection, selectionArgs);
    }

    private static final String TABLE = "custom_panel_item_table";

    public static final TouchDbHelper.TableSchema CALLBACK = new TouchDbHelper.TableSchema() {

        @Override
        public void create(SQLiteDatabase db) {
            // One row per placed item: feature_id is the PanelItem feature, feature_index its slot
            // and container_id its container. The autoincrement id is never read by the
            // repository. IF NOT EXISTS makes a repeat call on an existing table do nothing.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                    + "id INTEGER PRIMARY KEY autoincrement,"
                    + "feature_id INTEGER,"
                    + "feature_index INTEGER,"
                    + "container_id INTEGER)");
        }

        @Override
        public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            resetIfOld(db, oldVersion, newVersion);
        }

        private void resetIfOld(SQLiteDatabase db, int deprecatedVersion, int currentVersion) {
            // Only versions below 3 are reset; for example, an upgrade from 2 to 5 resets the
            // table, while 3 to 5 leaves the rows as they are.
            if (deprecatedVersion < 3) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE);
                SharedPreferences pref = TouchHelperApplication.getInstance().getSharedPreferences("config_file", 7);
                // With both flags false, PanelItemRepository.loadItems for containers 0 and 4
                // rebuilds the default items and writes them into the new empty table. The second
                // key is the one the repository builds for container 4.
                pref.edit().putBoolean("main_container_feature_is_modified_key", false).commit();
                pref.edit().putBoolean("ui3_container_feature_is_modified_key_new4", false).commit();
                // Recreates the table after the drop so later queries find it.
                create(db);
            }
        }
    };
}
