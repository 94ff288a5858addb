/*
 * Shows the themes of one type in a three-column staggered grid, with loading, no-theme and
 * load-failure views around it. switchType and loadThemes fill the shared themes list, from the
 * theme manager for types 1 and 2 or from the list cache for type 0, and refreshAdapter hands it
 * to the adapter. For type 0, an empty cache starts a background load. That load refills the
 * cache, stores the first entries in the scan store and posts message 0 to hide the status views.
 * A non-empty cache instead starts a save of the top entries when the store has none for that
 * type. release clears the list, cancels both tasks, drops pending messages and nulls several
 * views.
 */
package com.sytadex.go.touchhelperex.themescan;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytadex.go.touchhelperex.theme.DrawableItem;
import com.sytadex.go.touchhelperex.theme.PictureItem;
import com.sytadex.go.touchhelperex.theme.ThemeInfo;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.toucherpro.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 主题列表容器view，内部包含RecyclerView
 */
public class ThemeContainer extends RelativeLayout {
	private RecyclerView recyclerView; // 列表
	private ThemeAdapter adapter; // 适配器
	private LinearLayout loadingView; // 加载提示
	private RelativeLayout loadFailLayout; // 网络失败提示
	private TextView noThemeText; // 无主题时提示

	private LoadThemesTask loadTask;
	private SaveThemesTask saveTask;

	/**
	 * Shared by the UI thread and both background tasks, and set to null by release.
	 */
	private ArrayList themes; // 主题列表
	private ThemeManager themeManager; // 主题管理类
	private ThemeScanManager themeStore; // 主题缓存类
	/**
	 * Stays -1 until a real type is loaded, because loadThemes keeps the previous type when it is
	 * passed -1, as the retry click may do.
	 */
	private int currentType = -1; // 当前加载的主题的类型

	private ThemeListManager localCache = null; // 主题列表缓存
	/**
	 * Appended after the type-0 entries once the cache has data, and the contains check in
	 * refreshAdapter keeps it from being appended twice.
	 */
	private ThemeInfo moreItem; // 列表更多项

	public ThemeContainer(Context context) {
		super(context);
	}

	public ThemeContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// ================= lifecycle =================

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views only exist after inflation finishes, so they are looked up here and not in
		// the constructors.
		initViews();
	}

	private void initViews() {
		recyclerView = (RecyclerView) findViewById(R.id.theme_recyclerview);
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
				3, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new ThemeAdapter(getContext());
		recyclerView.setAdapter(adapter);

		loadingView = (LinearLayout) findViewById(R.id.theme_loading);

		noThemeText = (TextView) findViewById(R.id.nothemes);
		noThemeText.setVisibility(View.GONE);
		loadFailLayout = (RelativeLayout) findViewById(R.id.load_theme_fail_layout);
		loadFailLayout.setVisibility(View.GONE);
		// Tapping the failure view retries the load with the current type.
		loadFailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadThemes(currentType);
			}
		});
		themeManager = ThemeManager.getInstance();
		localCache = ThemeListManager.getInstance(getContext());
		themeStore = ThemeScanManager.getInstance(getContext());
		moreItem = createMoreItem();
	}

	// ================= load operations =================

	/**
	 * 切换类型
	 * 
	 * @param type
	 * @param hasNewThumb
	 */
	public void switchType(int type, boolean hasNewThumb) {
		if (loadFailLayout.getVisibility() == View.VISIBLE) {
			loadFailLayout.setVisibility(View.GONE);
		}
		// The existing list is reused only when it is non-empty and no new thumbnails were
		// reported; otherwise the data is loaded from scratch.
		if (themes != null && themes.size() > 0 && !hasNewThumb) {
			updateType(type);
		} else {
			loadThemes(type);
		}
	}

	/**
	 * 加载主题
	 * 
	 * @param type
	 */
	public void loadThemes(int type) {
		if (type != -1) {
			currentType = type;
		}
		// A new list replaces the old one on every call, which drops anything added earlier, such
		// as a picture from addTheme.
		themes = new ArrayList();
		if (currentType == 1) {
			Map themesMap = themeManager.loadThemeMap(getContext());
			for (DrawableItem item : (Collection<DrawableItem>) themesMap.values()) {
				// Only items with sortOrder 0 are listed. Each version-0 item is inserted at index
				// 0, so when there are several, the one visited last ends up first, and the rest
				// keep map iteration order.
				if (item.sortOrder == 0) {
					if (item.version == 0) {
						// version为0的主题排在最前
						themes.add(0, item);
					} else {
						themes.add(item);
					}
				}
			}
		} else if (currentType == 2) {
			themes.addAll(themeManager.getAllPoints(getContext()));
		} else if (currentType == 0) {
			themes.addAll(localCache.getThemeList());
			// An empty cache starts the background load and leaves the loading view as it is. A
			// non-empty cache triggers a save only when the store holds nothing for this type.
			if (themes.size() == 0) {
				startLoadTask();
			} else {
				if (!themeStore.hasEntries(currentType)) {
					startSaveTask();
				}
			}
		}

		if (themes != null) {
			refreshAdapter();
		}
		// For type 0 the loading view is left to message 0 from the load task, since data may
		// still be arriving.
		if (currentType != 0) {
			setLoadingVisible(false);
		}
	}

	/**
	 * Builds the trailing "more" entry: a DrawableItem with version 3, order 0, the localized
	 * "more" title and a fixed author marker string.
	 */
	private ThemeInfo createMoreItem() {
		ThemeInfo item = new DrawableItem();
		item.version = 3;
		item.order = 0;
		item.title = getContext().getString(R.string.theme_more);
		item.author = "theme_store_more";
		return item;
	}

	/**
	 * 切换theme类型
	 * 
	 * @param type
	 */
	public void updateType(int type) {
		// When the current type is 0, the cache is cleared first. So updateType(0) while on type 0
		// reloads with an empty cache, which starts the background load.
		if (currentType == 0 && localCache != null) {
			localCache.clearThemeList();
		}
		if (currentType == type) {
			loadThemes(type);
		} else {
			// For a different type only the list is emptied, and currentType is neither changed
			// nor reloaded here.
			if (themes != null) {
				themes.clear();
			}
		}

	}

	private void startSaveTask() {
		// A new save is skipped while one is running, and also when the list is empty or null.
		if (saveTask == null || saveTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (themes != null && themes.size() > 0) {
				saveTask = new SaveThemesTask();
				saveTask.execute();
			}
		}
	}

	private void startLoadTask() {
		if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
			loadTask = new LoadThemesTask();
			loadTask.execute();
		}
	}

	/**
	 * The "more" item is added only for type 0 with a non-empty cache. For example, 5 cached
	 * themes give the adapter 6 entries.
	 */
	private void refreshAdapter() {
		if (currentType == 0 && 
			localCache.getThemeList() != null && 
			localCache.getThemeList().size() != 0 && 
			!themes.contains(moreItem)) {
			themes.add(moreItem);
		}
		adapter.setThemes(themes);
	}

	public void setLoadingVisible(boolean visible) {
		if (visible) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}

	private void refreshType(int type) {
		currentType = type;
		adapter.setType(type);
		adapter.refresh();
	}

	/**
	 * Cancel passes false, so a task already inside doInBackground runs to its end, but a
	 * cancelled AsyncTask does not call onPostExecute.
	 */
	public void release() {
		if (themes != null) {
			themes.clear();
			themes = null;
		}
		if (themeManager != null) {
			themeManager.releaseThemes();
			themeManager = null;
		}
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		if (saveTask != null) {
			saveTask.cancel(false);
		}
		// Removing pending message 0 keeps the handler from reaching views that are nulled below.
		messageHandler.removeMessages(0);
		loadTask = null;
		saveTask = null;
		loadingView = null;
		noThemeText = null;
	}

	/**
	 * 保存主题
	 */
	private void saveTopThemes(List list) {
		// A null list is ignored. With 12 entries only indexes 0 to 8 are cached, and with 5
		// entries all are cached.
		if (list != null) {
			// 最多保存前9个主题
			if (list.size() > 9) {
				themeStore.cacheRemoteEntries(list.subList(0, 9));
			} else {
				themeStore.cacheRemoteEntries(list);
			}
		}
	}

	/**
	 * 弹出网络连接失败提示
	 */
	public void showLoadFailure() {
		// The toast and the failure view appear only when nothing is listed; while entries are
		// shown, a failure is silent.
		if (themes == null || themes.size() <= 0) {
			Toast.makeText(
					getContext(),
					getResources().getString(R.string.network_unstable),
					Toast.LENGTH_SHORT).show();
			if (noThemeText.getVisibility() == View.VISIBLE) {
				noThemeText.setVisibility(View.GONE);
			}

			if (loadFailLayout.getVisibility() == View.GONE) {
				loadFailLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private OnClickListener reloadListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			themeManager.loadThemeMap(getContext().getApplicationContext());
		}
	};

	// 加载主题异步任务
	private class LoadThemesTask extends AsyncTask<Void, Void, Void> {
		private ArrayList loaded;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				localCache.loadThemes();
				// The copy gives the task its own list to hand to the UI thread in onLoadDone.
				ArrayList result = new ArrayList(localCache.getThemeList());

				// Message 0 is sent only if the load produced entries, so an empty result leaves
				// the loading view up.
				if (result.size() > 0) {
					Message i = messageHandler.obtainMessage();
					i.what = 0;
					messageHandler.sendMessage(i);
				}
				saveTopThemes(result);
				loaded = result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void t) {
			onLoadDone(t);
		}

		protected void onLoadDone(Void result) {
			// themes is null after release, in which case only the refresh runs.
			if (loaded != null && themes != null) {
				themes.clear();
				themes.addAll(loaded);
			}
			refreshAdapter();
		}
	}

	// 保存主题异步任务
	private class SaveThemesTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reads the shared themes list from the background thread.
			saveTopThemes(themes);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onSaveDone(result);
		}

		protected void onSaveDone(Void result) {
			refreshAdapter();
		}
	}

	/**
	 * This Handler is bound to the looper of the thread that constructs this view, and
	 * handleMessage runs there.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 is the only code handled, and it hides all three status views once loaded
			// data exists.
			switch (msg.what) {
			case 0:
				loadFailLayout.setVisibility(View.GONE);
				noThemeText.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};

	public void hideNoThemeText() {
		if (noThemeText != null && noThemeText.getVisibility() == View.VISIBLE) {
			noThemeText.setVisibility(View.GONE);
		}
	}

	/**
	 * Only type 0 is checked. With an empty cache and the text hidden, the text is shown, and a
	 * list of exactly one entry is emptied and pushed to the adapter. With cache entries, the text
	 * is hidden.
	 */
	public void updateNoThemeVisibility() {
		if (noThemeText != null && currentType == 0) {
			if (localCache.getThemeList() == null
					|| localCache.getThemeList().size() == 0) {
				if (noThemeText.getVisibility() == View.GONE) {
					noThemeText.setVisibility(View.VISIBLE);
					if (themes.size() == 1) {
						themes.remove(0);
						refreshAdapter();
					}
				}
			} else {
				if (noThemeText.getVisibility() == View.VISIBLE) {
					noThemeText.setVisibility(View.GONE);
				}
			}
		}
	}

	public TextView getNoThemeTextView() {
		return noThemeText;
	}

	public void addTheme(PictureItem item) {
		// Only for type 2 with a live list. The picture goes in at index 1, after the first entry,
		// and then the adapter is switched to type 2 and refreshed.
		if (currentType == 2) {
			if (themes != null) {
				themes.add(1, item);
				refreshAdapter();
				refreshType(2);
			}
		}
	}

}
