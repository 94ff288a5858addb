/*
 * Lets the user pick a weather city in one of three ways: locating the device with LocationFinder,
 * typing a search whose SearchTask results fill the list, or opening the popular-city or browse
 * screens. Search and location callbacks post messages to two static handlers that hold weak
 * references to the activity, so list and dialog changes happen on the handler's looper and only
 * while the activity is still reachable. The list adapter shows mListItems, which holds either two
 * fixed entries or the display names of the current WeatherNode's children, plus optional
 * previous-page and next-page rows. A chosen city is stored through SettingsManager,
 * SuspendedService gets message 210, and the screen finishes.
 */
package com.sytadex.go.toucher.weather.addcity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.go.weather.location.LocationCallback;
import com.go.weather.location.LocationFinder;
import com.go.weather.model.CityInfo;
import com.go.weather.model.WeatherNode;
import com.go.weather.search.SearchCallback;
import com.go.weather.search.SearchTask;
import com.go.weather.util.LocaleUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AddCityActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		TextView.OnEditorActionListener {

	// 是否正在插入
	private boolean inserting = false;
	private EditText mSearchInput;
	private ListView mCityList;
	/**
	 * Node whose children are listed while in search mode; null while the two fixed entries are
	 * shown, so the adapter adds no paging rows.
	 */
	private WeatherNode mSearchResult;
	/**
	 * Row texts; in search mode index i holds the display name of
	 * mSearchResult.getChildren().get(i), which onItemClick relies on.
	 */
	private ArrayList mListItems;
	private CityListAdapter mListAdapter;
	private LayoutInflater mInflater;
	/**
	 * Chooses how onItemClick reads a position and whether Back restores the fixed entries.
	 */
	private boolean mShowingSearchResults;
	private TextView mEmptyLabel;
	private ImageView mDivideLine;
	private TextView mSearchTipsLabel;
	private TextView mSearchTip1;
	private TextView mSearchTip2;
	private TextView mSearchTip3;
	private ImageView mSearchSubmit;

	private ProgressBar mCurCityProgress;
	private ImageView mTargetIcon;
	private TextView mSearchTips;
	private LocationFinder mLocationHelper;
	private boolean mLocating;
	private LocateHandler mLocateHandler;
	private BroadcastReceiver mLocaleReceiver;
	private View mCurCityView;
	private CityQueryHandler mQueryHandler;
	/**
	 * Counts IME_NULL editor actions; a search starts only when the count is odd.
	 */
	private int mEnterPressCount = 0; // 判断是否执行了2次的enter按键
	/**
	 * Set first thing in onDestroy and checked before any dialog is shown from a handler message.
	 */
	private boolean mDestroyed = false;
	/**
	 * Dialog shown while a search runs; SearchHandler dismisses it whenever any result message
	 * arrives.
	 */
	private ProgressDialog mSearchProgressDialog;

	/**
	 * Request code shared by both child screens; onActivityResult does not check it.
	 */
	private static final int ADD_CITY_RESULT_CODE = 0;

	/**
	 * Cancels any running task so only the newest search reports to mSearchCallback; mode 1
	 * searches by word in the current language.
	 */
	private void startSearch(String searchWord) {
		if (mSearchTask != null) {
			mSearchTask.cancel();
		}

		mSearchTask = new SearchTask(this, 1, mSearchCallback, searchWord, LocaleUtils
				.getLanguage(this));
		mSearchTask.execute();
	}

	/**
	 * Mode 2 builds the task from the current mSearchResult node, so it needs a non-null
	 * mSearchResult.
	 */
	private void loadMoreResults(String searchWord) {
		if (mSearchTask != null) {
			mSearchTask.cancel();
		}
		mSearchTask = new SearchTask(this, 2, mSearchCallback, mSearchResult);
		mSearchTask.execute();
	}

	private SearchTask mSearchTask = null;
	/**
	 * Created along with the activity, so it uses the looper of the thread that constructs the
	 * activity.
	 */
	SearchHandler mHandler = new SearchHandler(this);
	/**
	 * Turns search outcomes into SearchHandler messages; a success with no children is reported as
	 * empty, the same as onNoResult.
	 */
	private SearchCallback mSearchCallback = new SearchCallback() {

		@Override
		public void onSearchSuccess(WeatherNode node, int i) {
			if (!node.getChildren().isEmpty()) {
				Message msg = new Message();
				msg.what = SearchHandler.MSG_SEARCH_OK;
				msg.obj = node;
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(SearchHandler.MSG_SEARCH_EMPTY);
			}
		}

		@Override
		public void onNoNetwork() {
			mHandler.sendEmptyMessage(SearchHandler.MSG_CONNECT_FAIL);
		}

		@Override
		public void onServerError() {
			mHandler.sendEmptyMessage(SearchHandler.MSG_SERVER_ERROR);

		}

		@Override
		public void onNoResult() {
			mHandler.sendEmptyMessage(SearchHandler.MSG_SEARCH_EMPTY);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflater is kept for the adapter's rows and the search-tip dialog.
		mInflater = getLayoutInflater();
		setContentView(R.layout.act_add_city_layout);
		mCurCityView = findViewById(R.id.add_city_title_curcity);
		mCurCityView.setOnClickListener(this);
		mTargetIcon = (ImageView) mCurCityView.findViewById(R.id.add_city_target);
		mCurCityProgress = (ProgressBar) mCurCityView.findViewById(R.id.add_city_curcity_progress);
		mSearchInput = (EditText) findViewById(R.id.add_city_search_input);
		mSearchInput.setOnEditorActionListener(this);
		mSearchSubmit = (ImageView) findViewById(R.id.add_city_search_submit);
		mSearchSubmit.setOnClickListener(this);
		mEmptyLabel = (TextView) findViewById(R.id.add_city_empty_label);
		mDivideLine = (ImageView) findViewById(R.id.add_city_line_devide);
		mSearchTipsLabel = (TextView) findViewById(R.id.add_city_search_tip_label);
		mSearchTip1 = (TextView) findViewById(R.id.add_city_search_tip_1);
		mSearchTip2 = (TextView) findViewById(R.id.add_city_search_tip_2);
		mSearchTip3 = (TextView) findViewById(R.id.add_city_search_tip_3);
		mSearchTips = (TextView) findViewById(R.id.add_city_search_tips);
		mSearchTips.setOnClickListener(this);

		mSearchResult = null;
		mListItems = new ArrayList();

		// Order matters: onItemClick maps row 0 to the popular screen and row 1 to the browse
		// screen.
		String[] selections = { getString(R.string.pop_location), getString(R.string.browse_by_loction) };
		for (int i = 0; i < selections.length; i++) {
			mListItems.add(selections[i]);
		}

		mCityList = (ListView) findViewById(R.id.add_city_list);
		mListAdapter = new CityListAdapter();
		mCityList.setAdapter(mListAdapter);
		mCityList.setOnItemClickListener(this);
		mShowingSearchResults = false;
		mLocationHelper = new LocationFinder(this, LocaleUtils.getLanguage(this));
		mLocating = false;
		mLocateHandler = new LocateHandler(this);
		mQueryHandler = new CityQueryHandler(getContentResolver());
	}

	/**
	 * Stores the city, sends message 210 to SuspendedService, then closes this screen.
	 */
	private void addCityAndFinish(CityInfo info) {
		SettingsManager.getInstance(AddCityActivity.this).setWeatherLocation(info);
		SuspendedService.sendMessageWhat(210);
		finish();
	}

	/**
	 * Step 1 of the retry chain in handleLocateRetry, with type 0 and timeout 15.
	 */
	public void startLocate() {
		mLocating = true;
		locate(0, 1, 15);
	}

	/**
	 * Each attempt registers a new callback that captures its own type and step, so a failure
	 * knows which step to retry from.
	 */
	private void locate(final int type, final int step, int timeout) {
		mLocationHelper.startSearch(type, step, timeout, new LocationCallback() {

			@Override
			public void onProviderTimeout(int errCode) {
				// Error code 3 ends locating with a timeout toast; any other code is retried as
				// error 2, e.g. a step 1 failure then runs locate(1, 2, 15).
				if (errCode == 3) {
					mLocateHandler.sendEmptyMessage(LocateHandler.MSG_LOCATE_TIMEOUT);
				} else {
					handleLocateRetry(type, step, 2);
				}
			}

			@Override
			public void onLocationUnavailable() {
				mLocateHandler.sendEmptyMessage(LocateHandler.MSG_LOCATE_CONNECTION_FAILED);
			}

			@Override
			public void onWeatherFound(CityInfo resultCity, Location loc) {
				Message msg = Message.obtain();
				msg.obj = resultCity;
				msg.what = LocateHandler.MSG_LOCATE_FOUND;
				mLocateHandler.sendMessage(msg);
			}

			@Override
			public void onSearchStarted(int errCode) {
			}

			@Override
			public void onSearchFailed(int errCode) {
				handleLocateRetry(type, step, errCode);
			}

			@Override
			public void onLocationFound(Location loc) {
				// A position is turned into a city by a second query, whose answer arrives in
				// onWeatherFound.
				mLocationHelper.queryWeather(loc);
			}
		});
	}

	// 依次尝试下一种定位方式，全部失败后提示未找到
	private void handleLocateRetry(int originalType, int step, int errCode) {
		// Example: step 1 failing with 6 or 7 retries the same type at step 2 with timeout 15, and
		// any other code switches the type to 1. Step 2 failing with 1 or 2 keeps the type at step
		// 3 with timeout 50, and other codes switch it to 2. A failure at step 3 posts not-found.
		// Other step values do nothing.
		switch (step) {
		case 1:
			if (errCode == 6 || errCode == 7) {
				locate(originalType, 2, 15);
			} else {
				locate(step, 2, 15);
			}
			break;
		case 2:
			if (errCode == 2 || errCode == 1) {
				locate(originalType, 3, 50);
			} else {
				locate(step, 3, 50);
			}
			break;
		case 3:
			mLocateHandler.sendEmptyMessage(LocateHandler.MSG_LOCATE_NOT_FOUND);
			break;
		}
	}

	/**
	 * Holds the activity weakly, so queued location messages don't keep a finished activity alive.
	 */
	static class LocateHandler extends Handler {

		WeakReference mRef;

		public LocateHandler(AddCityActivity act) {
			mRef = new WeakReference(act);
		}

		private static final int MSG_LOCATE_FOUND = 4;
		private static final int MSG_LOCATE_NOT_FOUND = 5;
		private static final int MSG_LOCATE_CONNECTION_FAILED = 3;
		private static final int MSG_LOCATE_TIMEOUT = 2;

		@Override
		public void handleMessage(Message msg) {
			final AddCityActivity act = (AddCityActivity) mRef.get();
			if (act != null) {
				// Runs for every message, so the current-city row is clickable again after any
				// outcome, timeouts included.
				act.hideLocateProgress();
				switch (msg.what) {
				case MSG_LOCATE_FOUND:
					final CityInfo info = (CityInfo) msg.obj;
					// Skips the dialog once the activity is destroyed, so none is shown for a
					// finished screen.
					if (!act.mDestroyed) {
						// Example: city "A", state "B", country "C" gives "A,B(C)"; each separator
						// goes with its own part, so a state alone gives ",B".
						StringBuilder text = new StringBuilder();
						if (!TextUtils.isEmpty(info.getCityName())) {
							text.append(info.getCityName());
						}
						if (!TextUtils.isEmpty(info.getStateName())) {
							text.append(",").append(info.getStateName());
						}
						if (!TextUtils.isEmpty(info.getCountryName())) {
							text.append("(").append(info.getCountryName()).append(")");
						}
						new MessageDialog.Builder(act).setTitle(R.string.addcity_title_curcity_label).setTips(
								String.format(act.getString(R.string.addcity_gps_result_ok), text.toString())).setPositiveButton(
								R.string.addcity_gps_add_button, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (info != null) {
											act.addCityAndFinish(info);
										}
									}

								}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
					}
					break;
				case MSG_LOCATE_NOT_FOUND:
					// Only the not-found outcome clears mLocating.
					act.mLocating = false;
					act.showErrorDialog(null, act.getString(R.string.addcity_gps_result_no));
					break;
				case MSG_LOCATE_CONNECTION_FAILED:
					act.showErrorDialog(null, act.getString(R.string.addcity_gps_server_no));
					break;
				case MSG_LOCATE_TIMEOUT:
					Toast.makeText(act, R.string.locate_timeout, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

	}

	/**
	 * Undoes the busy state that onClick set when locating began.
	 */
	private void hideLocateProgress() {
		mCurCityProgress.setVisibility(View.GONE);
		mTargetIcon.setVisibility(View.VISIBLE);
		mCurCityView.setClickable(true);
	}

	/**
	 * Receives mSearchCallback results; any result first dismisses the progress dialog, which in
	 * turn runs the dialog's dismiss listener if one was set.
	 */
	static class SearchHandler extends Handler {

		public static final int MSG_SERVER_ERROR = 1;
		public static final int MSG_SEARCH_OK = 2;
		public static final int MSG_SEARCH_EMPTY = 3;
		public static final int MSG_CONNECT_FAIL = 4;

		WeakReference activityRef;

		SearchHandler(AddCityActivity activity) {
			this.activityRef = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AddCityActivity act = (AddCityActivity) this.activityRef.get();
			if (act != null) {
				if (!act.mDestroyed && act.mSearchProgressDialog != null) {
					act.mSearchProgressDialog.dismiss();
				}
				switch (msg.what) {
				case MSG_SERVER_ERROR:
					Toast.makeText(act, R.string.addcity_search_server_error, Toast.LENGTH_SHORT).show();
					act.setSearchTipsVisible(false);
					break;
				// Rebuilds the rows from the node's children in order, keeping row index equal to
				// child index.
				case MSG_SEARCH_OK:
					act.mShowingSearchResults = true;
					act.mSearchResult = null;
					act.mListItems.clear();
					act.mSearchResult = (WeatherNode) msg.obj;
					for (CityInfo info : (ArrayList<CityInfo>) act.mSearchResult.getChildren()) {
						act.mListItems.add(info.getDisplayName());
					}
					act.setSearchTipsVisible(false);
					act.mListAdapter.notifyDataSetChanged();
					// Scrolls to the top unless the node reports isExpanded.
					if (!act.mSearchResult.isExpanded())
						act.mCityList.setSelection(0);
					break;
				case MSG_SEARCH_EMPTY:
					// Only shows the tips; onClick has already cleared any old rows.
					act.setSearchTipsVisible(true);
					break;
				case MSG_CONNECT_FAIL:
					Toast.makeText(act, R.string.addcity_search_no_network, Toast.LENGTH_SHORT).show();
					act.setSearchTipsVisible(false);
					break;
				}
				super.handleMessage(msg);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mCurCityView)) {
			// The target icon's visibility serves as the busy flag: it is hidden while locating,
			// so extra taps start nothing.
			if (mTargetIcon.getVisibility() == View.VISIBLE) {
				mCurCityView.setClickable(false);
				mTargetIcon.setVisibility(View.GONE);
				mCurCityProgress.setVisibility(View.VISIBLE);
				startLocate();
			}
		} else if (v.equals(mSearchSubmit)) {
			String searchWord = mSearchInput.getText().toString();
			// Empty input only shows a toast; no task or dialog is created.
			if (searchWord == null || searchWord.length() == 0) {
				Toast.makeText(this, R.string.addcity_search_input_default, Toast.LENGTH_SHORT).show();
			} else {
				startSearch(searchWord);

				hideKeyboard();
				mSearchProgressDialog = createProgressDialog(this, this.getResources().getString(
						R.string.addcity_search_dialog_title), this.getResources().getString(
						R.string.addcity_serach_dialog_content), null);
				// Dismissing this dialog, whether by the user or by SearchHandler when results
				// arrive, cancels the task and clears mSearchTask.
				mSearchProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (mSearchTask != null) {
							mSearchTask.cancel();
							mSearchTask = null;
						}
					}
				});

				if (!mDestroyed) {
					mSearchProgressDialog.show();
				}

				// Old result rows are cleared so they don't show while the new search runs.
				if (mShowingSearchResults) {
					mListItems.clear();
					mListAdapter.notifyDataSetChanged();
				}
				setSearchTipsVisible(false);
			}
		} else if (v.equals(mSearchTips)) {
			// Static tips layout shown in a plain alert dialog.
			View view = mInflater.inflate(R.layout.add_city_tip_layout, null);
			new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).setTitle(R.string.search_tip_title).setView(view)
					.setPositiveButton(R.string.button_ok, null).create().show();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// In the fixed mode only rows 0 and 1 do anything.
		if (!mShowingSearchResults) {
			if (position == 0) {
				openPopularCity();
			} else if (position == 1) {
				openBrowseCity();
			}
		} else {
			if (mSearchResult != null) {
				// Example: a node with a parent and 3 children, isSelected true: the adapter shows
				// 5 rows; row 0 is the previous page, rows 1 to 3 become children 0 to 2, and row
				// 4 becomes position 3, equal to the list size, so it loads more.
				if (mSearchResult != null && mSearchResult.getParent() != null) {
					if (position == 0) {
						// Going back a page re-posts the parent as a success message, so
						// SearchHandler rebuilds the rows from it without a network call.
						Message msg = new Message();
						msg.what = SearchHandler.MSG_SEARCH_OK;
						msg.obj = mSearchResult.getParent();
						mHandler.sendMessage(msg);
						return;
					} else {
						position--;
					}
				}
				if (position == mListItems.size()) {
					loadMoreResults(mSearchResult.getTitle());
					// Reuses the last search dialog with its texts reset.
					if (mSearchProgressDialog != null) {
						mSearchProgressDialog.setTitle(this.getResources().getString(R.string.addcity_search_dialog_title));
						mSearchProgressDialog.setMessage(this.getResources()
								.getString(R.string.addcity_serach_dialog_content));
						mSearchProgressDialog.show();
					}
				} else {
					addCityAndFinish((CityInfo) mSearchResult.getChildren().get(position));
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back in search mode restores the two fixed entries and consumes the key; otherwise the
		// default Back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setSearchTipsVisible(false);
			if (mShowingSearchResults) {
				mSearchResult = null;
				// A new list is safe because the adapter reads the field on every call.
				mListItems = new ArrayList();
				String[] selections = { getString(R.string.pop_location), getString(R.string.browse_by_loction) };
				for (int i = 0; i < selections.length; i++) {
					mListItems.add(selections[i]);
				}
				mShowingSearchResults = false;
				mListAdapter.notifyDataSetChanged();
				ret = true;
			}
		}
		if (!ret) {
			return super.onKeyDown(keyCode, event);
		} else {
			return ret;
		}
	}

	private void hideKeyboard() {
		// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
		InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
		imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);
	}

	/**
	 * All six tip views switch together; INVISIBLE keeps their layout space, where GONE would not.
	 */
	private void setSearchTipsVisible(boolean visible) {
		if (visible) {
			mEmptyLabel.setVisibility(View.VISIBLE);
			mDivideLine.setVisibility(View.VISIBLE);
			mSearchTipsLabel.setVisibility(View.VISIBLE);
			mSearchTip1.setVisibility(View.VISIBLE);
			mSearchTip2.setVisibility(View.VISIBLE);
			mSearchTip3.setVisibility(View.VISIBLE);
		} else {
			mEmptyLabel.setVisibility(View.INVISIBLE);
			mDivideLine.setVisibility(View.INVISIBLE);
			mSearchTipsLabel.setVisibility(View.INVISIBLE);
			mSearchTip1.setVisibility(View.INVISIBLE);
			mSearchTip2.setVisibility(View.INVISIBLE);
			mSearchTip3.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Set before the cleanup steps below, so handler messages that arrive later skip their
		// dialogs.
		mDestroyed = true;
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		if (mLocationHelper != null) {
			mLocationHelper.stopSearch();
		}
		if (mSearchTask != null) {
			mSearchTask.cancel();
		}
		if (mLocaleReceiver != null) {
			unregisterReceiver(mLocaleReceiver);
			mLocaleReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Every call passes a null listener; onClick then sets its own dismiss listener on the
	 * returned dialog.
	 */
	public ProgressDialog createProgressDialog(Context context, String title, String message,
			DialogInterface.OnDismissListener listener) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setOnDismissListener(listener);
		return dialog;
	}

	/**
	 * Token 5 query results are checked for an existing city: a non-empty cursor shows the
	 * city-exists toast, and the cursor is closed in finally whatever happens.
	 */
	class CityQueryHandler extends AsyncQueryHandler {

		public CityQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			switch (token) {
			case 5:
				CityInfo info = (CityInfo) cookie;
				boolean find = false;
				try {
					if (cursor != null) {
						if (cursor.getCount() > 0) {
							Toast.makeText(AddCityActivity.this, R.string.cityexists, Toast.LENGTH_SHORT).show();
							inserting = false;
							find = true;
						}
					} else {
						inserting = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					inserting = false;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				if (inserting && !find) {
				}
				break;
			}
		}

		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {
			// Expects the cookie to be a CityInfo, whose name fills the success toast before the
			// screen finishes.
			super.onInsertComplete(token, cookie, uri);
			inserting = false;
			CityInfo info = (CityInfo) cookie;
			Toast
					.makeText(AddCityActivity.this, getString(R.string.add_city_successfully, info.getCityName()),
							Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Consumes DONE and IME_NULL from the search field only, so other views keep their default
		// handling.
		if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) && v.equals(mSearchInput)) {
			if (actionId == EditorInfo.IME_NULL) {
				mEnterPressCount++;
				// The reset keeps the count from overflowing past Integer.MAX_VALUE.
				if (mEnterPressCount == Integer.MAX_VALUE) {
					mEnterPressCount = 0;
				}
			}
			// Example: the first IME_NULL makes the count 1, which is odd, so a search runs; the
			// second makes it 2, which is skipped. DONE leaves the count unchanged, so it searches
			// only after an odd number of IME_NULL events.
			if (mEnterPressCount % 2 != 0) {
				String searchWord = mSearchInput.getText().toString();
				if (searchWord == null || searchWord.length() == 0) {
					Toast.makeText(this, R.string.addcity_search_input_default, Toast.LENGTH_SHORT).show();
				} else {
					// This dialog gets no dismiss listener, so dismissing it here does not cancel
					// the task.
					mSearchProgressDialog = createProgressDialog(this, this.getResources().getString(
							R.string.addcity_search_dialog_title), this.getResources().getString(
							R.string.addcity_serach_dialog_content), null);
					if (!mDestroyed) {
						mSearchProgressDialog.show();
					}
					setSearchTipsVisible(false);
					hideKeyboard();
					startSearch(searchWord);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Draws mListItems plus extra rows from mSearchResult: one for a parent (previous page) and
	 * one when isSelected is true (next page), both only while the list has items.
	 */
	private class CityListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int ret = mListItems.size();
			if (mSearchResult != null && mListItems.size() != 0) {
				if (mSearchResult.isSelected())
					ret++;
				if (mSearchResult.getParent() != null)
					ret++;
			}
			return ret;
		}

		@Override
		public Object getItem(int position) {
			return mListItems != null ? mListItems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.addcity_list_item_layout, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.addcity_list_item_title);
				holder.moreIcon = (ImageView) convertView.findViewById(R.id.addcity_list_item_more);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The more icon is hidden on every row, recycled rows included.
			holder.moreIcon.setVisibility(View.GONE);
			// The previous-page row takes position 0, so the rows after it shift down by one to
			// index mListItems.
			if (mSearchResult != null && mSearchResult.getParent() != null) {
				if (position == 0) {
					holder.title.setText(R.string.previous_page);
					holder.title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					return convertView;
				} else {
					position -= 1;
				}
			}
			if (position >= 0 && position < mListItems.size()) {
				holder.title.setText((CharSequence) mListItems.get(position));
				holder.title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			} else if (position == mListItems.size() && mListItems.size() != 0) {
				holder.title.setText(R.string.next_page);
				holder.title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			}
			return convertView;
		}
	}

	/**
	 * Cached on each row view with setTag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView title;
		ImageView moreIcon;
	}

	private PopupWindow mPopupWindow;

	private void openPopularCity() {
		Intent intent = new Intent();
		intent.setClass(this, PopularcityActivity.class);
		startActivityForResult(intent, ADD_CITY_RESULT_CODE);
	}

	private void openBrowseCity() {
		Intent intent = new Intent();
		intent.setClass(this, BrowseCityActivity.class);
		startActivityForResult(intent, ADD_CITY_RESULT_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			finish();
		}
	}

	/**
	 * Skipped once the activity is destroyed; a null title is passed straight to the builder.
	 */
	private void showErrorDialog(String title, String tips) {
		if (!mDestroyed) {
			new MessageDialog.Builder(this).setTitle(title).setTips(tips).setPositiveButton(R.string.button_ok, null).show();
		}
	}

	/**
	 * Closes the screen when the system locale changes, because the search and location language
	 * was read in onCreate.
	 */
	class LocaleReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The locale receiver is registered only between onPause and the next onResume.
		if (mLocaleReceiver != null) {
			unregisterReceiver(mLocaleReceiver);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
		// A new receiver is created and registered on every pause.
		mLocaleReceiver = new LocaleReceiver();
		registerReceiver(mLocaleReceiver, filter);
	}
}
