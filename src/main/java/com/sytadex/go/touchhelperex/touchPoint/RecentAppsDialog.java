/*
 * Shows a dialog grid of up to eight recently used apps and starts the one that is tapped. On
 * Lollipop or above it lists packages used in the last two hours from usage stats. If
 * hasUsageAccess reports no access, it instead shows a link that opens the usage-access settings.
 * Below Lollipop it reads recent tasks from ActivityManager. Each onStart reloads the list and
 * registers a receiver that dismisses the dialog when system dialogs are closed, and onStop
 * unregisters it; the view is built once in the constructor and attached in onCreate.
 */
package com.sytadex.go.touchhelperex.touchPoint;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.global.OverlayToastActivity;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.go.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 显示最近应用的对话框
 */

public class RecentAppsDialog extends Dialog implements View.OnClickListener {
	
	private Context context;
	
	private Button backButton;
	/**
	 * Items backing the grid, rebuilt on each load. The click listener indexes into this list, so
	 * it must be the same list, in the same order, that the adapter shows.
	 */
	private List recentItems;
	private RecentAppAdapter adapter;
	private GridView appGrid;
	private TextView emptyMessageView;
	private TextView usagePermitView;
	
	/**
	 * Matches only ACTION_CLOSE_SYSTEM_DIALOGS and is registered for closeReceiver in onStart.
	 */
	private IntentFilter closeSystemDialogsFilter;
	
	private View contentView;

	public RecentAppsDialog(Context context) {
		super(context, R.style.Dialog);
		this.context = context;
		init();
	}
	
	private void init() {
		closeSystemDialogsFilter = new IntentFilter();
		closeSystemDialogsFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Placeholder adapter; loadRecentApps replaces it with one that holds the loaded items.
		adapter = new RecentAppAdapter(context);
		
		// Built eagerly, so onCreate only has to attach it.
		contentView = createContentView();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
	}
	
	private View createContentView() {
		// Returns the cached view, so the listeners below are attached only once.
		if (contentView != null) {
			return contentView;
		}
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.recent_apps_dialog, null);
		
		appGrid = (GridView)contentView.findViewById(R.id.recent_app_gridview);
		appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				if (recentItems != null) {
					// The position indexes recentItems directly; this works because the adapter
					// was given that same list.
					RecentTaskItem taskItem = (RecentTaskItem)recentItems.get(position);
					if (taskItem != null) {
						launchItem(taskItem);
					}
				}
			}
			
		});
		
		backButton = (Button)contentView.findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		
		emptyMessageView = (TextView)contentView.findViewById(R.id.no_applications_message);
		
		usagePermitView = (TextView) contentView.findViewById(R.id.tv_no_usage_permit);
		
		usagePermitView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		usagePermitView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Posted 1000 ms later, so the hint activity starts after the usage-access
				// settings screen opened below. The Handler uses the looper of the thread handling
				// the click.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent(context, OverlayToastActivity.class);
						intent.putExtra("key_text", context.getString(R.string.recent_usage_tip));
						context.startActivity(intent);
					}
				}, 1000);
				Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
				context.startActivity(intent);
				// The dialog closes at once; the delayed runnable still runs because it uses only
				// context.
				dismiss();
			}
		});
		

		
		return contentView;
	}
	
	
	private void loadRecentApps() {
		// Without usage access the grid is hidden and the settings link is shown; the empty
		// message is left as it is.
		if (!hasUsageAccess()) {
			if (usagePermitView != null) {
				usagePermitView.setVisibility(View.VISIBLE);
			}
			if (appGrid != null) {
				appGrid.setVisibility(View.GONE);
			}
		} else {
			final PackageManager packageManager = getContext().getPackageManager();
			
			if (recentItems == null) {
				recentItems = new ArrayList();
			}
			// The list object is reused across loads; clearing it drops the previous load's items.
			recentItems.clear();
			
			// Caps the grid at eight apps. Both branches stop once eight items have been added,
			// not after eight candidates have been examined.
			final int max = 8;

			int numRecentApps = 0;

			if (DeviceUtils.isLollipopOrAbove) {
				List recents = getRecentPackages(context);
				// getRecentPackages returns packages with the oldest used first, so walking from
				// the end lists the newest first. For example, [a, b, c] yields c, b, a until
				// eight are taken.
				for (int i =recents.size()-1; i >= 0 && numRecentApps < max; i--) {
					// Skips this app, and any package whose name contains its name, so the dialog
					// does not list itself.
					if (!((String)recents.get(i)).contains("com.sytadex.go.toucherpro")) {
						RecentTaskItem recentAppItem = new RecentTaskItem();
						Intent launchIntent = packageManager.getLaunchIntentForPackage((String)recents.get(i));
						if (launchIntent != null) {
							Intent mIntent = new Intent(launchIntent);
							// Clears RESET_TASK_IF_NEEDED and adds NEW_TASK, which is required
							// when starting an activity from a context that is not an activity.
							mIntent.setFlags((mIntent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							ResolveInfo resolved = packageManager.resolveActivity(mIntent, 0);
							if (resolved != null) {
								ActivityInfo activity = resolved.activityInfo;
								String title = activity.loadLabel(packageManager).toString();
								Drawable icon = activity.loadIcon(packageManager);
								// Packages without a launch intent, a resolvable activity, a
								// non-empty label or an icon are skipped and do not count toward
								// the cap.
								if (title != null && title.length() > 0 && icon != null) {
									recentAppItem.intent = mIntent;
									recentAppItem.title = title;
									recentAppItem.icon = icon;
									recentItems.add(recentAppItem);
									
									numRecentApps++;
								}
							}
						}
					}
				} 
			} else {
				final ActivityManager activityManager = (ActivityManager)getContext().getSystemService(android.content.Context.ACTIVITY_SERVICE);
				// Asks for ten tasks; above ECLAIR_MR1, unavailable tasks are left out. With index
				// 0 skipped below, at most nine candidates remain for eight slots.
				final List <ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(10,
						android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1 ? ActivityManager.RECENT_IGNORE_UNAVAILABLE
								: 0);
				// The default home activity, used to drop the launcher from the list; it is null
				// if nothing resolves.
				ActivityInfo homeInfo =
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).resolveActivityInfo(packageManager, 0);

				// Tasks come newest first, so index 0 is the task in front. recentAppItem is
				// created before the skip checks and is simply discarded when a task is skipped.
				for (int i = 0; i < recentTasks.size() && numRecentApps < max; i++) {
					RecentTaskItem recentAppItem = new RecentTaskItem();
					ActivityManager.RecentTaskInfo taskInfo = recentTasks.get(i);
					
					// Skip the first task.
					if (i == 0) {
						continue;
					}

					Intent intent = new Intent(taskInfo.baseIntent);

					// When origActivity is set, it names the activity that started the task, so it
					// replaces the base intent's component.
					if (taskInfo.origActivity != null) {
						intent.setComponent(taskInfo.origActivity);
					}

					// Skip the current home activity.
					if (homeInfo != null
							&& homeInfo.packageName.equals(intent.getComponent().getPackageName())
							&& homeInfo.name.equals(intent.getComponent().getClassName())) {
						continue;
					}

					intent.setFlags((intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					final ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
					if (resolveInfo != null) {
						final ActivityInfo info = resolveInfo.activityInfo;
						final String title = info.loadLabel(packageManager).toString();
						Drawable icon = info.loadIcon(packageManager);
						
						if (title != null && title.length() > 0 && icon != null) {
							// Only this branch records the task info; the Lollipop branch does not
							// assign recentTaskInfo.
							recentAppItem.recentTaskInfo = taskInfo;
							recentAppItem.intent = intent;
							recentAppItem.title = title;
							recentAppItem.icon = icon;
							recentItems.add(recentAppItem);
							
							numRecentApps++;
						}
					}
				}
			}
			// A fresh adapter on each load makes the grid rebind from scratch with the new list.
			adapter = new RecentAppAdapter(context);
			adapter.setItems(recentItems);
			appGrid.setAdapter(adapter);
			
			if (emptyMessageView != null) {
				// Exactly one of the empty message and the grid is visible, depending on whether
				// any item was added.
				emptyMessageView.setVisibility( (numRecentApps == 0)? View.VISIBLE : View.GONE);
			}
			if (appGrid != null) {
				appGrid.setVisibility( (numRecentApps == 0)? View.GONE : View.VISIBLE);
			}			
		}

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reloading on every start keeps the list current each time the dialog is shown.
		loadRecentApps();
		getContext().registerReceiver(closeReceiver, closeSystemDialogsFilter);
	}
	
	@Override
	protected void onStop() {
		// Any exception from unregistering, such as for a receiver that was never registered, is
		// swallowed.
		try{
			if( closeReceiver != null){
				getContext().unregisterReceiver(closeReceiver);
				closeReceiver = null;
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Dismisses the dialog when the system asks dialogs to close, for example on the home key.
	 */
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    dismiss();
            }
		}
	};
	
	
	private void launchItem(RecentTaskItem item) {
        if (item.intent != null) {
            // LAUNCHED_FROM_HISTORY is added on all versions, and TASK_ON_HOME from Honeycomb on,
            // so that Back from the launched task returns home. The flags are added to the stored
            // intent itself.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                // FLAG_ACTIVITY_TASK_ON_HOME is only available from Honeycomb on.
                item.intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY |
                        Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            } else {
                item.intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            }

            try {
                getContext().startActivity(item.intent);
                // The dialog is dismissed only after a successful start; on failure the error is
                // logged and the dialog stays open.
                this.dismiss();
            } catch (Exception e) {
            	LogUtil.logErrorMessage("Recent", "Unable to launch recent task" + e.getMessage());
            }
        }
    }
	
	
	@TargetApi(21)
	public static List getRecentPackages(Context context) {
		Set apps = new HashSet();
		List recentApps = new ArrayList();
		long now = System.currentTimeMillis();

        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> usageStatsList =
                usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 1000*60*60*2, now);
		if (usageStatsList != null) {
			SortedMap<Long, UsageStats> sortedMap = new TreeMap();
			for (UsageStats usageStats : usageStatsList) {
				sortedMap.put(usageStats.getLastTimeUsed(), usageStats);
			}
			
			if (sortedMap != null && !sortedMap.isEmpty()) {
                for (UsageStats stats : sortedMap.values()) {
					recentApps.add(stats.getPackageName());
				}
			}
		}

		return recentApps;
	}
	
	private boolean hasUsageAccess() {
		// Below Lollipop no usage access is needed, so true is returned.
		if (!DeviceUtils.isLollipopOrAbove) {
			return true;
		}

		Intent detectIntent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
		List detectInfoList = context.getPackageManager().queryIntentActivities(detectIntent, PackageManager.MATCH_DEFAULT_ONLY);
		// If no screen exists to grant access, true is returned and the caller queries the stats
		// anyway.
		if (detectInfoList.size() == 0) {
			return true;
		}

		long now = System.currentTimeMillis();
		UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		// Treats any stats at all since time 0 as proof of access, since the query returns an
		// empty list without the permission.
		List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, now);
		if (usageStatsList != null && !usageStatsList.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Grid adapter over RecentTaskItem entries using a view holder; setItems keeps a reference to
	 * the given list rather than copying it.
	 */
	class RecentAppAdapter extends BaseAdapter {
		private List items = new ArrayList();
		private LayoutInflater inflater;
		
		public RecentAppAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setItems(List items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecentTaskItem item = (RecentTaskItem)items.get(position);
			RecentAppViewHolder holder;
			// Inflates with a null parent, then stores the two child views in a holder on the tag
			// so that recycled views skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.recent_app_grid_item, null);
				holder = new RecentAppViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.icon = (ImageView)convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (RecentAppViewHolder)convertView.getTag();
			}
			
			if (item != null) {
				holder.icon.setImageDrawable(item.icon);
				holder.name.setText(item.title);
			}
			return convertView;
		}
		
	}
	
	class RecentAppViewHolder {
		public ImageView icon;
		public TextView name;
	}
}
