/*
 * Relative layout that inflates tab_preview_item as its single child and shows a tab icon with a
 * selection marker. setColor and setIcon change the icon view, and setIsSelected shows or hides
 * the marker. The tab item and id are only stored for callers to read back and play no part in
 * drawing.
 */
package com.sytadex.go.toucher.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sytadex.go.toucher.tab.TabItem;
import com.sytadex.go.toucherpro.R;

public class TabPreviewView extends RelativeLayout {

	private TabItem tabBean;
	private int tabId;
	private View contentView;
	private ImageView iconView;
	private ImageView selectedView;
	
	public TabPreviewView(Context context) {
		super(context);
		initView();
	}
	public TabPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public TabPreviewView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView(){
		// Inflated with no parent and then added as a child, so the item layout sits inside this
		// view.
		contentView = inflate(getContext(),R.layout.tab_preview_item, null);
		iconView = (ImageView)contentView.findViewById(R.id.tab_icon);
		selectedView = (ImageView)contentView.findViewById(R.id.tab_selected);
		addView(contentView);
	}

	public void setTabBean(TabItem tabBean) {
		this.tabBean = tabBean;
	}

	public TabItem getTabBean() {
		return tabBean;
	}

	public void setTabId(int tabId) {
		this.tabId = tabId;
	}

	public int getTabId() {
		return tabId;
	}
	/**
	 * The long is cast to int, keeping only its low 32 bits, and applied as the icon's background
	 * colour.
	 */
	public void setColor( long color ){
		if( iconView != null){
			iconView.setBackgroundColor((int)color);
		}
	}
	public void setIcon( int resourceId ){
		if(iconView != null){
			iconView.setImageResource(resourceId);
		}
	}
	public void setIsSelected( boolean isSelected ){
		if( selectedView != null){
			if(isSelected){
				selectedView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the marker's space, so the layout does not
				// shift when selection changes.
				selectedView.setVisibility(View.INVISIBLE);
			}
		}
	}
}
