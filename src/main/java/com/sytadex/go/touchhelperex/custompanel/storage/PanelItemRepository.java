/*
 * Reads and writes each container's panel items through PanelItemDao, using a per-container
 * modified flag in the config_file preferences. loadItems reads rows only once the container's
 * flag is set. Otherwise it builds the defaults, deletes that container's rows, inserts the
 * defaults and sets the flag, so the first load seeds the table and later loads read it back.
 * Container 4 items are built with useAltIcons. deleteByIndex, countBackButtons and the delete
 * inside replaceItem match container 0 rows only.
 */
package com.sytadex.go.touchhelperex.custompanel.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.sytadex.go.touchhelperex.custompanel.PanelItem;
import com.sytadex.go.touchhelperex.db.CursorUtils;
import com.sytadex.go.touchhelperex.db.TableOperations;
import com.sytadex.go.touchhelperex.screenshot.ScreenshotManager;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.go.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PanelItemRepository {

    private Context context;
    private TableOperations dao;
    private SharedPreferences preferences;

    /**
     * With a null context, dao and preferences stay null; loadItems then returns defaults without
     * writing anything, because each write step it uses checks for null.
     */
    public PanelItemRepository(Context context) {
        if (context != null) {
            this.context = context;
            this.dao = new PanelItemDao(this.context);
            this.preferences = this.context.getSharedPreferences("config_file", 7);
        }
    }

    /**
     * Flag key: container 0 uses the main key, and any other id is appended to the ui3 prefix; for
     * example, 4 gives the key ending in new4, which PanelItemDao also resets on upgrade.
     */
    public ArrayList loadItems(int containerId) {
        boolean modified = this.preferences != null
                ? (containerId == 0
                ? this.preferences.getBoolean("main_container_feature_is_modified_key", false)
                : this.preferences.getBoolean("ui3_container_feature_is_modified_key_new" + containerId, false))
                : false;
        return modified ? queryItems(containerId) : loadDefaultItems(containerId);
    }

    /**
     * Returns null only when dao is null. loadItems never reaches that case, because a null dao
     * also means null preferences and a false flag. No matching rows gives an empty list. Rows
     * come in query order with no sort, and each keeps its stored index. A failure partway through
     * is logged, and the items read so far are returned.
     */
    private ArrayList queryItems(int containerId) {
        ArrayList panelItems = null;
        Cursor cursor;
        if (this.dao != null) {
            panelItems = new ArrayList();
            cursor = null;
            try {
                cursor = this.dao.query(null, "container_id = ?", new String[]{String.valueOf(containerId)}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    // Container 4 items use alternate icons, matching defaultSettingItems. The
                    // flag goes in through the constructor so it is set before setFeatureId reads
                    // it.
                    boolean setting = containerId == 4;
                    if (cursor.moveToFirst()) {
                        do {
                            PanelItem item = new PanelItem(setting);
                            item.setFeatureId(cursor.getInt(cursor.getColumnIndex("feature_id")));
                            item.setIndex(cursor.getInt(cursor.getColumnIndex("feature_index")));
                            item.setContainerId(containerId);
                            panelItems.add(item);
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception ex) {
                LogUtil.logException("CustomPanelDataHandler", ex);
            } finally {
                CursorUtils.closeCursor(cursor);
            }
        }
        return panelItems;
    }

    /**
     * Main-panel candidates, all with slot index -1, and unlike loadDefaultItems nothing here is
     * stored. Menu (10) needs root, while screenshot (8) and back (9) need device support or root.
     */
    public ArrayList defaultMainItems() {
        ArrayList panelItems = new ArrayList();
        panelItems.add(new PanelItem(1, -1, 0));
        panelItems.add(new PanelItem(2, -1, 0));
        panelItems.add(new PanelItem(3, -1, 0));
        panelItems.add(new PanelItem(4, -1, 0));
        panelItems.add(new PanelItem(5, -1, 0));
        panelItems.add(new PanelItem(6, -1, 0));
        panelItems.add(new PanelItem(7, -1, 0));
        if (ScreenshotManager.isRooted()) {
            panelItems.add(new PanelItem(10, -1, 0));
        }
        if (DeviceUtils.screenshotSupported || ScreenshotManager.isRooted()) {
            panelItems.add(new PanelItem(8, -1, 0));
        }
        if (DeviceUtils.backSupported || ScreenshotManager.isRooted()) {
            panelItems.add(new PanelItem(9, -1, 0));
        }
        panelItems.add(new PanelItem(11, -1, 0));
        panelItems.add(new PanelItem(12, -1, 0));
        panelItems.add(new PanelItem(13, -1, 0));
        return panelItems;
    }

    private ArrayList loadDefaultItems(int containerId) {
        ArrayList panelItems = new ArrayList();
        // Container 0 gets five items at indexes 1, 3, 4, 5 and 7, leaving gaps. Any container
        // other than 0 or 4 gets an empty list, yet its flag is still set, so later loads return
        // an empty list from the table.
        if (containerId == 0) {
            panelItems.add(new PanelItem(1, 1, containerId));
            panelItems.add(new PanelItem(3, 3, containerId));
            panelItems.add(new PanelItem(5, 4, containerId));
            panelItems.add(new PanelItem(4, 5, containerId));
            panelItems.add(new PanelItem(2, 7, containerId));
        } else if (containerId == 4) {
            panelItems = defaultSettingItems();
        }
        // Clearing first removes rows left from earlier runs so the container isn't seeded twice;
        // the flag is set last, after the rows are written.
        clearContainer(containerId);
        saveItems(panelItems);
        markModified(containerId);
        return panelItems;
    }

    private void clearContainer(int containerId) {
        if (dao != null) {
            dao.delete("container_id = ?", new String[]{String.valueOf(containerId)});
        }
    }

    /**
     * Indexes start at 0. Rooted devices get ten features at 0 through 9, including menu and
     * screenshot. Otherwise back and screenshot go in at 7 and 8 only when supported, and an
     * unsupported one leaves its index unused.
     */
    private ArrayList defaultSettingItems() {
        ArrayList panelItems = new ArrayList();
        boolean custom = ScreenshotManager.isRooted();

        if (custom) {
            panelItems.add(new PanelItem(1, 0, 4, true));
            panelItems.add(new PanelItem(7, 1, 4, true));
            panelItems.add(new PanelItem(13, 2, 4, true));
            panelItems.add(new PanelItem(9, 3, 4, true));
            panelItems.add(new PanelItem(2, 4, 4, true));
            panelItems.add(new PanelItem(10, 5, 4, true));
            panelItems.add(new PanelItem(8, 6, 4, true));
            panelItems.add(new PanelItem(15, 7, 4, true));
            panelItems.add(new PanelItem(6, 8, 4, true));
            panelItems.add(new PanelItem(12, 9, 4, true));

        } else {
            panelItems.add(new PanelItem(1, 0, 4, true));
            panelItems.add(new PanelItem(7, 1, 4, true));
            panelItems.add(new PanelItem(6, 2, 4, true));
            panelItems.add(new PanelItem(2, 3, 4, true));
            panelItems.add(new PanelItem(15, 4, 4, true));
            panelItems.add(new PanelItem(13, 5, 4, true));
            panelItems.add(new PanelItem(12, 6, 4, true));
            if (DeviceUtils.backSupported) {
                panelItems.add(new PanelItem(9, 7, 4, true));
            }
            if (DeviceUtils.screenshotSupported) {
                panelItems.add(new PanelItem(8, 8, 4, true));
            }
        }
        return panelItems;
    }

    /**
     * An index of -1 means no slot, so nothing is deleted; only container 0 rows match.
     */
    public void deleteByIndex(int index) {
        if (index != -1) {
            dao.delete("feature_index = ? AND container_id = ?", new String[]{String.valueOf(index), String.valueOf(0)});
        }
    }

    /**
     * Frees the slot the item claims in container 0, then inserts the item with its own container
     * id; an index of -1 skips the delete and just adds a row.
     */
    public void replaceItem(PanelItem item) {
        deleteByIndex(item.getIndex());
        insertItem(item);
    }

    private void saveItems(List panelItems) {
        if (panelItems != null && panelItems.size() >= 0 && dao != null) {
            Iterator items = panelItems.iterator();
            while (items.hasNext()) {
                insertItem((PanelItem) items.next());
            }
        }
    }

    /**
     * Writes one row per call with no duplicate check, so saving an item twice stores two rows.
     */
    private void insertItem(PanelItem item) {
        if (item != null && dao != null) {
            ContentValues values = new ContentValues();
            values.put("feature_id", Integer.valueOf(item.getFeatureId()));
            values.put("feature_index", Integer.valueOf(item.getIndex()));
            values.put("container_id", Integer.valueOf(item.getContainerId()));
            dao.insert(values);
        }
    }

    /**
     * Once set, loadItems reads this container from the table instead of rebuilding defaults.
     */
    private void markModified(int containerId) {
        if (this.preferences != null) {
            if (containerId == 0) {
                this.preferences.edit().putBoolean("main_container_feature_is_modified_key", true).commit();
            } else {
                this.preferences.edit().putBoolean("ui3_container_feature_is_modified_key_new" + containerId, true).commit();
            }
        }
    }

    /**
     * Counts back (9) rows in container 0. The query already filters on feature_id, so the in-loop
     * check matches every row returned. Failures are logged and the count so far is returned; with
     * no dao the result is 0.
     */
    public int countBackButtons() {
        Cursor cursor = null;
        int count = 0;
        if (this.dao != null) {
            try {
                cursor = dao.query(new String[]{"feature_id"}, "feature_id = ? AND container_id = ?", new String[]{String.valueOf(9), String.valueOf(0)}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            if (cursor.getInt(cursor.getColumnIndex("feature_id")) == 9) {
                                count++;
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception ex) {
                LogUtil.logException("CustomPanelDataHandler", ex);
            } finally {
                CursorUtils.closeCursor(cursor);
            }
        }
        return count;
    }
}
