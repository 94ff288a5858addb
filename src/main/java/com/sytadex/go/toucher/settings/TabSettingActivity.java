/*
 * Lets the user choose which tabs are shown and recolour each shown tab from a preset palette.
 * onCreate binds the views first, then loadTabs reads the tabs from TabManager, fills the colour
 * grid and calls updateDisplaysSummary, which pushes each tab into its preview view and marks one
 * preview as current. tabBeans, tabTitles and tabChecked share indices, so the multi-choice dialog
 * edits tabChecked and its confirm handler writes only the differences back to the matching
 * TabItem. selectedTabId links a preview click to a later palette pick, and each change to a
 * TabItem is saved through TabManager.
 */
package com.sytadex.go.toucher.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucher.tab.TabItem;
import com.sytadex.go.toucher.tab.TabManager;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.utils.components.dialog.MultiChoiceDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * tab设置界面
 **/
public class TabSettingActivity extends Activity implements View.OnClickListener {
	
	private LinearLayout displaysLayout;
	private TextView displaysTipText;
	private String displaysSummary;
	
	private GridView colorGrid; 
	
	private List<TabItem> tabBeans;
	/**
	 * Rebuilt from tabBeans in updateDisplaysSummary with the same indices, so index i of
	 * tabTitles and tabChecked describes tabBeans.get(i); tabChecked is the working copy the
	 * dialog edits.
	 */
	private String[] tabTitles;
	private boolean[] tabChecked;
	
	private List<TabPreviewView> tabPreviews;
	private TabPreviewView homeTabPreview;
	private TabPreviewView favorTabPreview;
	private TabPreviewView switchTabPreview;
	private TabPreviewView weatherTabPreview;
	
	/**
	 * Feature id (1 to 4) of the preview that palette picks apply to; it stays 0 until a tab is
	 * selected, and applyColor then finds no preview and does nothing.
	 */
	private int selectedTabId;
	
	private TabManager tabManager;
	
	private List<ColorOption> colorOptions;
	private ColorAdapter colorAdapter;
	
	// 颜色列表
	private static final int[] PRESET_COLORS = {
		0xFF22989C, 0xFF45CEB3, 0xFFE5D73F, 0xFFE58D2E, 0xFFC2252D, 0xFF93EF1C,
		0xFF2C8CCF, 0xFF5BDCE0, 0xFF1FDDA1, 0xFF2C4BCF, 0xFF6FDE84, 0xFF792CCF,
		0xFFCF2C9F, 0xFFEF3E5A, 0xFF5EA9DD, 0xFFF47E72, 0xFF939392, 0xFF474744,
		0xFF20201F, 0xFF111110
	};
	
	/**
	 * Cached in the cell's tag so getView skips findViewById when a cell is recycled.
	 */
	public class ColorViewHolder {
        public ColorImageView colorImage;
    }
	
	private LinearLayout previewLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_setting_layout);
		
		// Must run before loadTabs, which sets the adapter on colorGrid and updates the preview
		// views looked up here.
		initViews();
		
		loadTabs();
	}
	
	private void loadTabs() {
		tabManager = TabManager.getInstance(this);
		tabBeans = tabManager.getTabs();
		
		// One option per preset in palette order, so a grid position is also an index into
		// PRESET_COLORS.
		colorOptions = new ArrayList<TabSettingActivity.ColorOption>();
		for(int i = 0; i < PRESET_COLORS.length; i++) {
			ColorOption colorOption = new ColorOption();
			colorOption.color = PRESET_COLORS[i];
			colorOptions.add(colorOption);
		}
		colorAdapter = new ColorAdapter(this);
		colorAdapter.setColors(colorOptions);
		colorGrid.setAdapter(colorAdapter);
		
		updateDisplaysSummary();
	}
	
	private void updateDisplaysSummary() {
		if(tabBeans != null) {
			displaysSummary = "";
			int size = tabBeans.size();
			if(size > 0) {
				tabTitles = new String[tabBeans.size()];
				tabChecked = new boolean[tabBeans.size()];
				TabItem tabBean;
				
                // Walking from the last tab to the first and prepending keeps the summary in list
                // order: with tabs A, B, C where A and C are selected, i=2 gives "C" and i=0 gives
                // "A, C". Because selectTab runs for each selected tab during this walk, the first
                // selected tab in list order is the one left current.
                for (int i = size - 1; i >= 0; i--) {
                    tabBean = tabBeans.get(i);
                    if (tabBean != null) {
                        tabTitles[i] = getString(tabBean.getLabelRes());
                        tabChecked[i] = tabBean.isSelected();
                        
                        // Has to precede selectTab, because selectTab reads the matching preview's
                        // TabItem to highlight its colour.
                        updateTabPreview(tabBean);
                        
                        if (tabBean.isSelected()) {
                        	selectTab(tabBean.getFeatureId());
                        	if(!"".equals(displaysSummary)) {
                        		displaysSummary = ", " + displaysSummary;
                        	}
                            displaysSummary = getString(tabBean.getLabelRes()) + displaysSummary;
                        }
                    }
                }
                
                if(displaysTipText != null) {
                	displaysTipText.setText(displaysSummary);
                }
			}
		}
	}
	
	private void updateTabPreview(TabItem tabBean) {
		if(tabBean != null) {
			// Tabs with a feature id outside 1 to 4 have no preview and are skipped; unselected
			// tabs are hidden with GONE so they take no space in the row.
			TabPreviewView tabPreview = getTabPreview(tabBean.getFeatureId());
			if(tabPreview != null) {
				tabPreview.setTabBean(tabBean);
				tabPreview.setIcon(tabBean.getIconRes());
				tabPreview.setColor(tabBean.getTabColor());
				tabPreview.setVisibility(tabBean.isSelected() ? View.VISIBLE : View.GONE);
			}		
		}
	}
	
	private void initViews() {
		displaysLayout = (LinearLayout) findViewById(R.id.tab_displays);
		displaysLayout.setOnClickListener(this);
		displaysTipText = (TextView) findViewById(R.id.tab_displays_tip_text);
		
		tabPreviews = new ArrayList<TabPreviewView>();
		// The ids 1 to 4 given here must match the feature ids used by getTabPreview and by
		// onClick.
		homeTabPreview = (TabPreviewView) findViewById(R.id.tab_preview_home);
		homeTabPreview.setTabId(1);
		homeTabPreview.setOnClickListener(this);
		tabPreviews.add(homeTabPreview);
		
		favorTabPreview = (TabPreviewView) findViewById(R.id.tab_preview_favor);
		favorTabPreview.setTabId(2);
		favorTabPreview.setOnClickListener(this);
		tabPreviews.add(favorTabPreview);
		
		switchTabPreview = (TabPreviewView) findViewById(R.id.tab_preview_switch);
		switchTabPreview.setTabId(3);
		switchTabPreview.setOnClickListener(this);
		tabPreviews.add(switchTabPreview);
		
		weatherTabPreview = (TabPreviewView) findViewById(R.id.tab_preview_weather);
		weatherTabPreview.setTabId(4);
		weatherTabPreview.setOnClickListener(this);
		tabPreviews.add(weatherTabPreview);
		
		colorGrid = (GridView) findViewById(R.id.tab_setting_color_picker);
		colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position guard keeps a click past the end of the option list from throwing.
				if(colorOptions != null && position < colorOptions.size()) {
					ColorOption colorOption = colorOptions.get(position);
					applyColor(colorOption);
				}
			}
			
		});
		
		previewLayout = (LinearLayout) findViewById(R.id.preview_layout);
	}
	
	
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // The preview row is shown only when ThemeManager has no point style; checking on every
	    // resume picks up a change made while this screen was in the background.
	    if (ThemeManager.getInstance().getPointStyle() == null) {
            previewLayout.setVisibility(View.VISIBLE);
        } else {
            previewLayout.setVisibility(View.GONE);
        }
	}


	/**
	 * 应用选中的颜色
	 * @param colorOption
	 */
	private void applyColor(ColorOption colorOption){
		// Recolours the current preview and the TabItem it holds, moves the palette highlight to
		// the picked colour, then saves that TabItem and reports it.
		TabPreviewView tabPreview = getTabPreview(selectedTabId);
		if(colorOption != null && tabPreview != null) {
			tabPreview.setColor(colorOption.color);
			TabItem tabBean = tabPreview.getTabBean();
			tabBean.setTabColor(colorOption.color);
			updateColorSelection(colorOption.color);
			
			if(tabManager != null) {
				tabManager.saveTab(tabBean);
			}
			StatisticsAgent.sendMessage(2, this, 23, -1, new Object[]{tabBean});
		}
	}
	
	/**
	 * 根据传入的Tab的id，获取对应的TabPreview对象
	 * @param id
	 * @return
	 */
	private TabPreviewView getTabPreview(int id){
		TabPreviewView tabPreview = null;
		// Any id other than 1 to 4 yields null, so callers check the result.
		switch (id) {
		case 1:
			tabPreview = homeTabPreview;
			break;
			
		case 2:
			tabPreview = favorTabPreview;
			break;
			
		case 3:
			tabPreview = switchTabPreview;
			break;

		case 4:
			tabPreview = weatherTabPreview;
			break;
		}
		return tabPreview;
	}

	@Override
	public void onClick(View v) {
		// A preview click only changes the current tab; its colour changes only after a palette
		// pick.
		switch (v.getId()) {
		case R.id.tab_displays:
			showTabDialog();
			break;
			
		case R.id.tab_preview_home:
			selectTab(1);
			break;
			
		case R.id.tab_preview_favor:
			selectTab(2);
			break;
			
		case R.id.tab_preview_switch:
			selectTab(3);
			break;
			
		case R.id.tab_preview_weather:
			selectTab(4);		
			break;
		}
	}
	
	private void selectTab(int tabId) {
		selectedTabId = tabId;
		
		// Only the preview whose id matches is marked selected and has its saved colour
		// highlighted in the palette; each other preview is unmarked.
		if(tabPreviews != null && tabPreviews.size() > 0) {
			TabPreviewView tabPreview;
			
			for(int i = 0; i < tabPreviews.size(); i++) {
				tabPreview = tabPreviews.get(i);
				if(tabPreview != null) {
					if(tabPreview.getTabId() == tabId) {
						tabPreview.setIsSelected(true);
						updateColorSelection(tabPreview.getTabBean().getTabColor());
					} else {
						tabPreview.setIsSelected(false);
					}
				}
			}
		}
		
	}
	
	/**
	 * Marks every palette entry equal to color and clears the rest, so a colour outside the
	 * palette leaves none marked; the int palette value is widened to long for the comparison.
	 */
	private void updateColorSelection(long color) {
		if(colorOptions != null && colorOptions.size() > 0) {
			ColorOption option;
			for(int i = 0; i < colorOptions.size(); i++) {
				option = colorOptions.get(i);
				if(option != null) {
					option.selected = option.color == color ? true : false;
				}
			}
			
			if(colorAdapter != null) {
				colorAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void showTabDialog() {
		MultiChoiceDialog dialog = new MultiChoiceDialog(this);
		dialog.show();
		dialog.setTitle(R.string.tab_setting_title);
		// Asks the dialog to keep at least two tabs checked and gives it the message to show at
		// that limit.
		dialog.setMinSelection(2);
		dialog.setLimitMessage(getString(R.string.tab_edit_tab_tip));
		dialog.setItems(tabTitles, tabChecked, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which,
					boolean isChecked) {
				// Only the working array changes while the dialog is open; the TabItems stay
				// untouched until confirm.
				tabChecked[which] = isChecked;
			}
		});
		
		dialog.setPositiveButton(null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Compares each TabItem with tabChecked by index and saves only the tabs whose
				// state changed.
				if(tabBeans != null && tabBeans.size() > 0) {
					TabItem tabBean;
					for(int i=0; i<tabBeans.size(); i++) {
						tabBean = tabBeans.get(i);
						if(tabBean.isSelected() != tabChecked[i]) {
							tabBean.setSelected(tabChecked[i]);
							tabManager.saveTab(tabBean);
						}
					}
				}
				
				// Rebuilds titles, checks, summary and previews from the updated items.
				updateDisplaysSummary();
				StatisticsAgent.sendMessage(2, this, 22, -1, new Object[0]);
			}
		});
		
		dialog.setNegativeButton(null, 
				new View.OnClickListener() {
						@Override
					public void onClick(View v) {
						// Cancel discards the edits: rebuilding tabChecked from the unchanged
						// TabItems drops what the dialog changed.
						updateDisplaysSummary();
					}
				}
		);
	}
	
	
	/**
	 * 颜色选项
	 */
	public class ColorOption {			
		public int color;
		/**
		 * Starts true; updateColorSelection rewrites it for every option whenever a tab is
		 * selected or recoloured.
		 */
		public boolean selected = true;
	}
	
	public class ColorAdapter extends BaseAdapter {
        private List<ColorOption> colors = new ArrayList<ColorOption>();
        private LayoutInflater mInflater;

        public ColorAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void setColors(List<ColorOption> colors) {
            // Keeps the given list itself, so changes to the selected flags show after
            // notifyDataSetChanged.
            this.colors = colors;
        }

        @Override
        public int getCount() {
            return colors.size();
        }

        @Override
        public Object getItem(int position) {
            return colors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ColorViewHolder holder;

            ColorOption colorOption = colors.get(position);
            if (colorOption == null) {
                return null;
            }

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.color_item, parent,
                        false);
                holder = new ColorViewHolder();
                holder.colorImage = (ColorImageView) convertView
                        .findViewById(R.id.checked);
                convertView.setTag(holder);

            } else {
                holder = (ColorViewHolder) convertView.getTag();
            }

            // Both values are set on every call because a recycled cell still carries the previous
            // option's state.
            holder.colorImage.setChecked(colorOption.selected);
            holder.colorImage.setBgColor(colorOption.color);

            return convertView;
        }
    }
}
