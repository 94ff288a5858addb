/*
 * Drives a list of AppItem rows where each row shows an app icon and a check mark, and toggles
 * that mark when a row is clicked. checkedMap holds the selection state keyed by itemId, with 1
 * for checked and 0 for unchecked. getView reads that state, and onItemClick flips it and then
 * reports the new checked count to the listener. getCheckedIds collects the ids whose value is 1,
 * and release drops every reference the adapter holds.
 */
package com.sytadex.utils.components.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sytadex.go.toucherpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private List items;
	private HashMap checkedMap;
	private CheckedCountListener listener;

	public AppListAdapter(List items) {
		super();
		this.items = items;
		checkedMap = new HashMap();
		// Every item starts checked, so getCheckedIds called right after construction returns
		// every itemId.
		for (AppItem item : (List<AppItem>) items) {
			checkedMap.put(item.itemId, 1);
		}
	}

	@Override
	public int getCount() {
		return (items == null ? 0 : items.size());
	}

	@Override
	public Object getItem(int arg0) {
		return (items == null ? null : items.get(arg0));
	}

	@Override
	public long getItemId(int arg0) {
		// The row position serves as the adapter id here; the AppItem's own itemId is used only as
		// the checkedMap key.
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			Context context = parent.getContext();
			view = LayoutInflater.from(context).inflate(
					R.layout.appinstall_item, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) view.findViewById(R.id.app_icon);
			viewHolder.checkBox = (ImageView) view.findViewById(R.id.app_select);
			view.setTag(viewHolder);
		} else {
			// A recycled row already carries its ViewHolder in its tag, so the child views are not
			// looked up again.
			viewHolder = (ViewHolder) view.getTag();
		}
		AppItem item = (AppItem) items.get(position);
		if (item != null) {
			if (item.info != null) {
				if (item.info.getIcon() != null) {
					viewHolder.icon.setImageDrawable(item.info.getIcon());
				}
			}
			// The value is unboxed to int, so every displayed itemId needs an entry; a key dropped
			// through removeChecked must be put back before that row is drawn.
			int check = (Integer) checkedMap.get(item.itemId);
			if (check == 1) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			} else {
				viewHolder.checkBox.setVisibility(View.GONE);
			}
		}

		return view;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		AppItem item = (AppItem) items.get(position); 
		long iId = item.itemId;
		// The clicked row's holder comes from its tag, so only that row's mark changes and the
		// list is not redrawn.
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		// For example, a stored 1 becomes 0 and the mark is hidden, while a stored 0 becomes 1 and
		// the mark is shown.
		int flag = (Integer) checkedMap.get(iId);
		if (flag == 1) {
			checkedMap.put(iId, 0);
			viewHolder.checkBox.setVisibility(View.INVISIBLE);
		} else {
			checkedMap.put(iId, 1);
			viewHolder.checkBox.setVisibility(View.VISIBLE);
		}
		if (listener != null) {
			// The count is recomputed from the whole map after every toggle rather than adjusted
			// by one.
			listener.onCheckedCountChanged(getCheckedIds().size());
		}
	}

	public ArrayList getCheckedIds() {
		ArrayList resultList = null;
		// Returns null, not an empty list, when there are no items, so callers must check for
		// null; the ids otherwise follow HashMap iteration order, not list order.
		if (items == null || items.size() == 0) {
			return resultList;
		}
		resultList = new ArrayList();

		Set set = checkedMap.entrySet();
		Iterator it = set.iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			if ((Integer) e.getValue() == 1) {
				resultList.add(e.getKey());
			}
		}
		return resultList;
	}

	/**
	 * Hands out the live map, so changes the caller makes to it alter what the rows show.
	 */
	public HashMap getCheckedMap() {
		return checkedMap;
	}

	public void putChecked(Long key, int value) {
		if (checkedMap != null) {
			checkedMap.put(key, value);
		}
	}

	public void removeChecked(Long key) {
		if (checkedMap != null) {
			checkedMap.remove(key);
		}
	}

	public void setOnCheckedCountListener(CheckedCountListener listener) {
		this.listener = listener;
	}

	public void release() {
		if (items != null) {
			// Clearing empties the very list passed to the constructor, since the adapter keeps
			// that reference; afterwards getCount returns 0.
			items.clear();
			items = null;
		}

		if (checkedMap != null) {
			checkedMap.clear();
			checkedMap = null;
		}

		if (listener != null) {
			listener = null;
		}
	}

	public interface CheckedCountListener {
		public void onCheckedCountChanged(int count);
	}

	class ViewHolder {
		public ImageView icon;
		public ImageView checkBox;
	}
}
