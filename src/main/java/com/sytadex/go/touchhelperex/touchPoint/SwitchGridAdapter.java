/*
 * Backs a grid of SwitchState entries using the same folder_grid_item layout as the folder grid.
 * Each cell shows the switch's label, its icon at full opacity, and a check mark when the switch
 * is enabled. A recycled view is reused when the grid passes one in, and the item is stored as the
 * view's tag. A random tile id is remembered per position in a sparse array, and release() clears
 * the list, that map and the context.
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
import com.sytadex.go.touchhelperex.switcher.SwitchState;
import com.sytadex.go.utils.LogUtil;

import java.util.List;
import java.util.Random;

public class SwitchGridAdapter extends BaseAdapter {
	private Context context;
	
	private int layoutType;
	
	private List items;
	
	/**
	 * Maps a position to a tile resource id, filled once per position in getView.
	 */
	private SparseArray backgroundIndexes;

	private static int[] iconBackgrounds = {
		R.drawable.iconback_4_def3_1,
		R.drawable.iconback_4_def3_2,
		R.drawable.iconback_4_def3_3,
		R.drawable.iconback_4_def3_4
	};
	
	private Random random;
	
	public SwitchGridAdapter(Context context, List items, int type) {
		this.context = context;
		this.items = items;
		this.layoutType = type;
		
		backgroundIndexes = new SparseArray();
		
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
		return getSwitchItem(position);
	}
	
	public SwitchState getSwitchItem(int position) {
		// Returns null for a missing list or a position past its end.
		return (items != null && items.size() > position) ? (SwitchState)items.get(position) : null;
	}
	

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwitchState item = getSwitchItem(position);
		if (item == null) return null;
		
		View v = null;
		if (convertView == null) {
			try {
				// On inflation failure the error is logged and null is returned below.
				v = LayoutInflater.from(context).inflate(R.layout.folder_grid_item, parent, false);
			} catch (InflateException e) {
				LogUtil.logException("SwitchSelectableGridViewAdapter", e);
			}
		} else {
			v = convertView;
		}
		
		if (v != null) {
			TextView name = (TextView)v.findViewById(R.id.name);
			ImageView icon = (ImageView)v.findViewById(R.id.icon);
			
			ImageView choiceView = (ImageView)v.findViewById(R.id.choice);
			// The check mark follows the enabled flag; INVISIBLE keeps its layout space.
			if ((item.enabled)) {
				choiceView.setVisibility(View.VISIBLE);
			} else {
				choiceView.setVisibility(View.INVISIBLE);
			}
			
			// Stored once per position, so a later call for the same position finds the entry and
			// draws no new number.
			if (backgroundIndexes.get(position) == null) {
				backgroundIndexes.put(position, iconBackgrounds[random.nextInt(iconBackgrounds.length)]);
			}
			
			Drawable iconDrawable = item.icon;
			String title = item.label;
			if (iconDrawable != null) {
				// Sets alpha to 255, fully opaque. The change applies to the drawable object
				// itself, so any other view drawing the same drawable sees it too.
				iconDrawable.setAlpha(255);
				icon.setBackgroundDrawable(iconDrawable);
			}
			if (title != null) {
				name.setText(title);
			}
			// Stores the SwitchState so code holding the view can read it back with getTag.
			v.setTag(item);
		}
		
		return v;
	}
	

}
