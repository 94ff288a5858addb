/*
 * Supplies PanelItem rows to an Android adapter view, with each position mapping straight to the
 * item at that index in the supplied list. getView fills a folder_grid_item layout with the item's
 * icon and name and tags the view with the item so handlers can read it back. release drops the
 * list, context and background cache; after that getCount reports 0, so the widget asks for no
 * views.
 */
package com.sytadex.go.touchhelperex.custompanel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.LogUtil;

import java.util.List;
import java.util.Random;

public class PanelItemAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference as passed in, so changes the caller makes to the list show up on the next
     * refresh.
     */
    private List items;
    private Random random;
    /**
     * Maps a position to the background resource picked for it, so a position keeps the same pick
     * on later binds.
     */
    private SparseArray backgroundCache;
    private int containerId;

    private static int[] BACKGROUNDS = new int[]{
            R.drawable.iconback_4_def3_1,
            R.drawable.iconback_4_def3_2,
            R.drawable.iconback_4_def3_3,
            R.drawable.iconback_4_def3_4
    };

    public Object getItem(int position) {
        return this.getItemAt(position);
    }

    public PanelItemAdapter(Context context, List panelItems, int containerId) {
        this.context = context;
        this.items = panelItems;
        this.containerId = containerId;
        this.backgroundCache = new SparseArray();
        // Seeded from the clock, so background picks vary from run to run.
        this.random = new Random(System.currentTimeMillis());
    }

    public void release() {
        if (this.backgroundCache != null) {
            this.backgroundCache.clear();
            this.backgroundCache = null;
        }
        if (this.items != null) {
            this.items = null;
        }
        this.context = null;
    }

    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    public PanelItem getItemAt(int index) {
        // Returns null instead of throwing when the list is gone or the index is at or past the
        // end, for example index 5 on a 5-item list.
        return this.items != null && this.items.size() > index ? (PanelItem) this.items.get(index) : null;
    }

    public long getItemId(int index) {
        // The position serves as the id, so an id follows the slot, not the item.
        return (long) index;
    }

    /**
     * Returns null when there is no item at the index or inflation fails. A recycled convertView
     * is reused, and every field shown is overwritten for the new item.
     */
    public View getView(int index, View convertView, ViewGroup viewGroup) {
        PanelItem panelItem = this.getItemAt(index);
        View view = null;
        if (panelItem != null) {
            View layout = convertView;
            if (layout == null) {
                try {
                    layout = LayoutInflater.from(this.context).inflate(R.layout.folder_grid_item, viewGroup, false);
                } catch (InflateException exception) {
                    LogUtil.logException("SwitchSelectableGridViewAdapter", exception);
                }
            }
            if (layout != null) {
                TextView nameHolder = (TextView) layout.findViewById(R.id.name);
                ImageView iconHolder = (ImageView) layout.findViewById(R.id.icon);
                ((ImageView) layout.findViewById(R.id.choice)).setVisibility(View.INVISIBLE);
                // Picks one of the four BACKGROUNDS at random the first time a position is bound;
                // later binds of that position find the entry and keep it.
                if (this.backgroundCache.get(index) == null) {
                    this.backgroundCache.put(index, Integer.valueOf(BACKGROUNDS[this.random.nextInt(BACKGROUNDS.length)]));
                }
                // Resolved on each bind from the ids that PanelItem.setFeatureId set.
                Drawable icon = this.context.getResources().getDrawable(panelItem.getIconRes());
                String name = this.context.getResources().getString(panelItem.getNameRes());
                if (icon != null) {
                    iconHolder.setBackgroundDrawable(icon);
                }
                if (name != null) {
                    nameHolder.setText(name);
                }
                // Lets listeners recover the PanelItem from the view alone.
                layout.setTag(panelItem);
                view = layout;
            }
        }
        return view;
    }
}
