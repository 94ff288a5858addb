/*
 * Backs a grid of folder entries, each an AppItem, by inflating or reusing a folder_grid_item view
 * for each position and filling in its name, icon, a check mark for hidden items and a randomly
 * chosen background tile. The tile picked for a position is remembered in a sparse array, so
 * rebinding that position while scrolling shows the same tile. release() drops the list, that map
 * and the context; after it, getCount reports zero and getFolderItem returns null.
 */
package com.sytadex.go.touchhelperex.touchPoint;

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

public class FolderGridAdapter extends BaseAdapter {
	private Context context;
	
	private int layoutType;
	
	private List items;
	
	/**
	 * Maps a grid position to the drawable resource id picked for its background; getView fills it
	 * lazily, one entry per position.
	 */
	private SparseArray backgroundIndexes;

	private static int[] iconBackgrounds = {
		R.drawable.iconback_4_def3_1,
		R.drawable.iconback_4_def3_2,
		R.drawable.iconback_4_def3_3,
		R.drawable.iconback_4_def3_4
	};
	
	private Random random;
	
	public FolderGridAdapter(Context context, List items, int type) {
		this.context = context;
		this.items = items;
		this.layoutType = type;
		
		backgroundIndexes = new SparseArray();
		
		// Seeded from the clock, so each new adapter usually draws a different sequence of tiles.
		random = new Random(System.currentTimeMillis());
	}
	
	public void release() {
		if (backgroundIndexes != null) {
			backgroundIndexes.clear();
			backgroundIndexes = null;
		}
		
		if (items != null) {
			items = null;
		}
		
		context = null;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getFolderItem(position);
	}
	
	public AppItem getFolderItem(int position) {
		// Returns null instead of throwing when the list is gone or the position is past its end.
		return (items != null && items.size() > position) ? (AppItem)items.get(position) : null;
	}
	

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItem item = getFolderItem(position);
		// No view is built for a position that has no item.
		if (item == null) return null;
		
		View v = null;
		// Reuses the recycled view when the grid passes one in; otherwise inflates, and if
		// inflation fails v stays null, the error is logged and null is returned.
		if (convertView == null) {
			try {
				v = LayoutInflater.from(context).inflate(R.layout.folder_grid_item, parent, false);
			} catch (InflateException e) {
				LogUtil.logException("SelectableGridViewAdapter", e);
			}
		} else {
			v = convertView;
		}
		
		if (v != null) {
			TextView name = (TextView)v.findViewById(R.id.name);
			ImageView icon = (ImageView)v.findViewById(R.id.icon);
			ImageView bgIcon = (ImageView)v.findViewById(R.id.icon_bg);
			
			ImageView choiceView = (ImageView)v.findViewById(R.id.choice);
			// The check mark is shown for hidden items; INVISIBLE rather than GONE keeps its
			// layout space.
			if ((item.hidden)) {
				choiceView.setVisibility(View.VISIBLE);
			} else {
				choiceView.setVisibility(View.INVISIBLE);
			}
			
			// Picks a tile once per position. For example, nextInt(4) returning 2 stores the third
			// drawable for that position, and later calls for the same position reuse it even when
			// the view was recycled from another position.
			if (backgroundIndexes.get(position) == null) {
				backgroundIndexes.put(position, iconBackgrounds[random.nextInt(iconBackgrounds.length)]);
			}
			bgIcon.setBackgroundResource(((Integer)backgroundIndexes.get(position)).intValue());
			
			Drawable iconDrawable = item.icon;
			String title = item.title;
			if (iconDrawable != null) {
				icon.setBackgroundDrawable(iconDrawable);
			}
			if (title != null) {
				name.setText(title);
			}
			// Tags the view with its item so code holding the view can read the item back with
			// getTag.
			v.setTag(item);
		}
		
		return v;
	}
	

}
