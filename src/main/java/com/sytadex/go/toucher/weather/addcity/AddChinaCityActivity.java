/*
 * Lets the user pick the city whose weather is shown, in one of three ways: a grid of popular
 * cities read from string arrays, a local filter over a raw city resource as the user types, or a
 * network search through SearchTask whose results come back in pages. A further way,
 * LocationFinder, locates the device and offers the city found. Background callbacks post messages
 * to LocateHandler and SearchHandler, which update the shared fields the adapters read
 * (searchResult, searchNames, searching, currentList). Every path that picks a city ends in
 * addCity, which saves the city, signals SuspendedService and finishes the activity. onCreate must
 * run first, because it creates the lists, adapters, handlers and locator that every other method
 * uses.
 */
package com.sytadex.go.toucher.weather.addcity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.themescan.utils.UidUtils;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.go.weather.location.LocationCallback;
import com.go.weather.location.LocationFinder;
import com.go.weather.model.CityInfo;
import com.go.weather.model.WeatherNode;
import com.go.weather.search.SearchCallback;
import com.go.weather.search.SearchHelper;
import com.go.weather.search.SearchTask;
import com.go.weather.util.LocaleUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 搜索城市
 *
 */
public class AddChinaCityActivity extends Activity implements TextWatcher, View.OnClickListener, View.OnKeyListener,
		AdapterView.OnItemClickListener {

	/**
	 * These codes are only sent to locateHandler. Some share values with the MSG_SEARCH_* codes,
	 * for example 2, but each set goes to its own handler, so the values never meet.
	 */
	private static final int LOCATE_SEARCH_TIMEOUT = 2;
	private static final int LOCATE_SERVER_ERROR = 3;
	private static final int LOCATE_RESULT_OK = 4;
	private static final int LOCATE_NO_RESULT = 5;
	private LayoutInflater inflater;
	private EditText searchInput;
	private ImageButton searchDummyButton;
	private ImageView searchSubmit;
	private ListView resultList;
	private GridView popularGrid;
	private TextView popularCityLabel;
	private PopularCityAdapter popularAdapter;
	private SearchResultAdapter searchResultAdapter;
	private SearchCityAdapter cityAdapter;
	private RelativeLayout searchLabel;
	private View curCityView;
	private TextView keywordView;
	private LinearLayout listHeader;
	private BroadcastReceiver localeReceiver;
	private RelativeLayout popularContainer;

	private TextView searchTipLabel;
	private TextView searchTip1;
	private TextView searchTip2;
	private TextView searchTip3;
	private ProgressDialog progressDialog;

	/**
	 * popularCities holds the hot cities from resources and searchResults holds the output of the
	 * local filter. selectedCities holds the cities loaded for a tapped popular entry, and
	 * searchCities is the list SearchCityAdapter draws.
	 */
	private List popularCities;
	private List searchCities;
	private List searchResults;
	private List selectedCities;
	/**
	 * This is the list the grid shows, either popularCities or selectedCities. onItemClick and
	 * onKeyDown compare it with equals to decide what a tap or Back does.
	 */
	private List currentList;

	private static final int MSG_SEARCH_FAILED = 1;
	private static final int MSG_SEARCH_RESULT = 2;
	private static final int MSG_SEARCH_NORESULT = 3;
	private static final int MSG_SEARCH_NONETWORK = 4;

	/**
	 * Set only in onDestroy. The handlers and showMessage check it so that no dialog is shown on a
	 * finished activity.
	 */
	private boolean destroyed;
	private SearchTask searchTask = null;
	private boolean adding = false;
	/**
	 * Becomes true when SearchHandler receives a network result and false again in
	 * showSearchCities. While it is true, list taps and Back are read against
	 * searchResultAdapter's rows instead of the local list.
	 */
	private boolean searching = false;

	private boolean locating;
	private ImageView curCityTarget;
	private ProgressBar curCityProgress;
	private ArrayList searchNames;
	private CityQueryHandler queryHandler;
	private LocateHandler locateHandler;
	private SearchHandler searchHandler;
	/**
	 * The page of network results on display: its children are the CityInfo rows, and a non-null
	 * parent means a "previous page" row comes before them.
	 */
	private WeatherNode searchResult;
	private LocationFinder locator;
	/**
	 * Turns each SearchTask outcome into a message on searchHandler, so the list and dialog
	 * changes all happen in SearchHandler.handleMessage.
	 */
	private SearchCallback searchCallback = new SearchCallback() {

		@Override
		public void onSearchSuccess(WeatherNode obj, int callbackType) {
			// A success with no children is treated like onNoResult, so the search tips appear
			// instead of an empty page.
			if (!obj.getChildren().isEmpty()) {
				Message msg = new Message();
				msg.what = MSG_SEARCH_RESULT;
				msg.obj = obj;
				searchHandler.sendMessage(msg);
			} else {
				searchHandler.sendEmptyMessage(MSG_SEARCH_NORESULT);
			}
		}

		@Override
		public void onServerError() {
			searchHandler.sendEmptyMessage(MSG_SEARCH_FAILED);
		}

		@Override
		public void onNoResult() {
			searchHandler.sendEmptyMessage(MSG_SEARCH_NORESULT);
		}

		@Override
		public void onNoNetwork() {
			searchHandler.sendEmptyMessage(MSG_SEARCH_NONETWORK);
		}
	};


	/**
	 * Builds the screen and wires the listeners, then fills the grid with popular cities. The
	 * fields created here (lists, handlers, locator, adapters) are used by every later callback.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_china_city_layout);
		inflater = getLayoutInflater();
		curCityView = findViewById(R.id.add_china_city_title_curcity);
		curCityView.setOnClickListener(this);
		curCityTarget = (ImageView) curCityView.findViewById(R.id.add_china_city_target);
		curCityProgress = (ProgressBar) curCityView.findViewById(R.id.add_china_city_curcity_progress);

		searchLabel = (RelativeLayout) findViewById(R.id.search_city_label);
		popularContainer = (RelativeLayout) findViewById(R.id.add_china_city_popular_container);

		searchInput = (EditText) findViewById(R.id.add_china_city_search_input);
		searchInput.addTextChangedListener(this);
		searchInput.setOnKeyListener(this);
		searchSubmit = (ImageView) findViewById(R.id.add_china_city_search_submit);
		searchSubmit.setOnClickListener(this);
		searchDummyButton = (ImageButton) findViewById(R.id.add_china_city_search_dummy);
		resultList = (ListView) findViewById(R.id.add_china_city_list);
		cityAdapter = new SearchCityAdapter();
		resultList.setOnItemClickListener(this);

		// Moving focus to the hidden dummy button keeps it off the search input when the screen
		// opens.
		searchDummyButton.requestFocus();
		popularGrid = (GridView) findViewById(R.id.add_china_city_grid);

		popularAdapter = new PopularCityAdapter();
		popularGrid.setAdapter(popularAdapter);
		popularGrid.setOnItemClickListener(this);
		popularCityLabel = (TextView) findViewById(R.id.china_popular_city_label);
		popularCityLabel.setText(getResources().getString(R.string.addcity_popular_city_label));

		popularCities = new ArrayList();
		searchResults = new ArrayList();
		selectedCities = new ArrayList();

		// Must follow the creation of popularCities and popularAdapter just above, since
		// refreshPopularCities fills the one and rebinds the other.
		refreshPopularCities();

		searchHandler = new SearchHandler(this);
		locating = false;
		locator = new LocationFinder(this, LocaleUtils.getLocale(this));
		locateHandler = new LocateHandler(this);
		queryHandler = new CityQueryHandler(getContentResolver());
		searchNames = new ArrayList();
		searchResultAdapter = new SearchResultAdapter();
		listHeader = (LinearLayout) inflater.inflate(R.layout.add_china_city_list_header, null);
		listHeader.setOnClickListener(this);
		keywordView = (TextView) listHeader.findViewById(R.id.add_china_city_keyword);
		// The header is added before setAdapter, because older platform versions reject
		// addHeaderView after an adapter is set. The header takes list position 0, which is why
		// onItemClick shifts every position down by one.
		resultList.addHeaderView(listHeader);
		resultList.setAdapter(cityAdapter);

		searchTipLabel = (TextView) findViewById(R.id.add_china_city_search_tip_label);
		searchTip1 = (TextView) findViewById(R.id.add_china_city_search_tip_1);
		searchTip2 = (TextView) findViewById(R.id.add_china_city_search_tip_2);
		searchTip3 = (TextView) findViewById(R.id.add_china_city_search_tip_3);

	}
	
	/**
	 * The clear is needed, because fillHotCities only fills an empty list.
	 */
	private void refreshPopularCities() {
		popularCities.clear();
		fillHotCities();
		showPopularCities(popularCities);
	}

	
	private void showSearchCities(List cities) {
		showSearchCities(cities, null);
	}
	
	/**
	 * Stores the list for SearchCityAdapter and sets the result label. Rebinding cityAdapter also
	 * takes the list out of network mode if searchResultAdapter was attached, which is why
	 * searching is reset here too.
	 */
	private void showSearchCities(List cities, String highlight) {
		this.searchCities = cities;
		if (popularCityLabel != null) {
			popularCityLabel.setText(getResources().getString(R.string.addcity_search_result_label));
		}
		resultList.setAdapter(cityAdapter);
		searching = false;
	}
	
	private void showPopularCities(List cities) {
		showPopularCities(cities, null);
	}
	
	/**
	 * Setting currentList decides what PopularCityAdapter draws. Setting the adapter again makes
	 * the grid rebuild its cells from the new list.
	 */
	private void showPopularCities(List cities, String highlight) {
		this.currentList = cities;
		if (popularCityLabel != null) {
			popularCityLabel.setText(getResources().getString(R.string.addcity_popular_city_label));
		}
		popularGrid.setAdapter(popularAdapter);
	}
	
	/**
	 * Chooses between two string arrays depending on UidUtils.isUidAllowed. Each name becomes a
	 * CityInfo whose only non-null constructor argument is that name.
	 */
	private void fillHotCities() {
		if (popularCities.size() == 0) {
			String [] hotCities ;
			if (UidUtils.isUidAllowed(this)) {
				hotCities = getResources().getStringArray(R.array.hot_location);
			} else {
				hotCities = getResources().getStringArray(R.array.hot_location_cn);
			}
			for (int i = 0; i < hotCities.length; i++) {
	            CityInfo hotCity = new CityInfo(null, hotCities[i], null, null, null, null);
	            popularCities.add(hotCity);
			}
		}
	}
	

	/**
	 * Hides the soft keyboard for the search input and hands focus back to the dummy button, so
	 * the input no longer holds focus.
	 */
	private void hideKeyboard() {
		InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		searchDummyButton.requestFocus();
	}

	/**
	 * actionType is 1 for picks from the popular grid or the local list, and 2 for network results
	 * and the located city. addCity does not read it.
	 */
	static class CitySelection {

		public int actionType;
		public CityInfo city;
	}

	/**
	 * Holds the activity through a WeakReference, so a pending location message does not keep a
	 * finished activity in memory. Messages that arrive after it has been collected are dropped.
	 */
	static class LocateHandler extends Handler {

		WeakReference activityRef;

		public LocateHandler(AddChinaCityActivity activity) {
			activityRef = new WeakReference(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			final AddChinaCityActivity activity = (AddChinaCityActivity) activityRef.get();
			if (activity != null) {
				switch (msg.what) {
				// The success path builds the place text from the non-empty city and state names
				// and asks the user to confirm in a MessageDialog. Only the positive button adds
				// the city.
				case LOCATE_RESULT_OK:
					activity.resetLocateUi();
					final CityInfo city = (CityInfo) msg.obj;
					if (!activity.destroyed) {
						StringBuilder sBuilder = new StringBuilder();
						if (!TextUtils.isEmpty(city.getCityName())) {
							sBuilder.append(city.getCityName());
						}
						if (!TextUtils.isEmpty(city.getStateName())) {
							sBuilder.append(",").append(city.getStateName());
						}
						if (!TextUtils.isEmpty(city.getStateName())) {
							sBuilder.append("(").append(city.getStateName()).append(")");
						}
						MessageDialog.Builder builder = new MessageDialog.Builder(activity);
						builder.setTitle(R.string.addcity_title_curcity_label);
						builder.setTips(String.format(activity.getString(R.string.addcity_gps_result_ok), sBuilder.toString()));
						builder.setPositiveButton(R.string.addcity_gps_add_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int which) {
								if (city != null) {
									CitySelection citySelection = new CitySelection();
									citySelection.city = city;
									// A located city is added with actionType 2, the same as a
									// network search result.
									citySelection.actionType = 2;
									activity.addCity(citySelection);
								}
							}
						});
						builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.show();
					}
					break;
				// Every failure branch calls resetLocateUi first, so the locate control becomes
				// tappable again whatever went wrong.
				case LOCATE_NO_RESULT:
					activity.resetLocateUi();
					activity.locating = false;
					activity.showMessage(null, activity.getString(R.string.addcity_gps_result_no));
					break;
				case LOCATE_SEARCH_TIMEOUT:
					activity.resetLocateUi();
					Toast.makeText(activity, R.string.locate_timeout, Toast.LENGTH_SHORT).show();
					break;
				case LOCATE_SERVER_ERROR:
					activity.resetLocateUi();
					activity.showMessage(null, activity.getString(R.string.addcity_gps_server_no));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Saves the chosen city as the weather location in SettingsManager, then sends message 210 to
	 * SuspendedService and closes this screen. It does not check whether the city is already
	 * stored.
	 */
	private void addCity(CitySelection citySelection) {
		SettingsManager manager = SettingsManager.getInstance(this);
		manager.setWeatherLocation(citySelection.city);
		SuspendedService.sendMessageWhat(210);
		finish();
	}

	class CityQueryHandler extends AsyncQueryHandler {

		public CityQueryHandler(ContentResolver cr) {
			super(cr);
		}

		/**
		 * For token 1 the cookie must be a CitySelection. A cursor with any row means the city
		 * already exists: a toast is shown and adding is cleared. The cursor is closed in finally,
		 * even if reading it throws.
		 */
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			switch (token) {
			case 1:
				final CityInfo city = ((CitySelection) cookie).city;
				boolean cityExists = false;
				if (cursor != null) {
					try {
						if (cursor.getCount() > 0) {
							Toast.makeText(AddChinaCityActivity.this, R.string.cityexists, Toast.LENGTH_SHORT).show();
							adding = false;
							cityExists = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						adding = false;
					} finally {
						cursor.close();
					}
				} else {
					adding = false;
				}
				if (adding == false) {
					return;
				}
				break;
			default:
				break;
			}

		}

		/**
		 * Here the cookie must be the CityInfo that was inserted. Its name goes into the success
		 * toast, and the activity then finishes.
		 */
		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {
			super.onInsertComplete(token, cookie, uri);
			adding = false;
			CityInfo city = (CityInfo) cookie;
			Toast.makeText(AddChinaCityActivity.this, getString(R.string.add_city_successfully, city.getCityName()), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Handles three views: the current-city area starts locating, the submit icon clears the
	 * search, and the list header starts a network search.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(curCityView)) {
			// The target icon is visible only when no location request is running. The view stays
			// unclickable until resetLocateUi restores it.
			if (curCityTarget.getVisibility() == View.VISIBLE) {
				curCityView.setClickable(false);
				curCityTarget.setVisibility(View.GONE);
				curCityProgress.setVisibility(View.VISIBLE);
				startLocate();
			}
		} else if (v.equals(searchSubmit)) {
			// Emptying the text also triggers onTextChanged with an empty string. The visibility
			// calls below then make sure the popular grid is the view on screen.
			searchInput.setText("");
			hideKeyboard();
			popularGrid.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.GONE);
			searchLabel.setVisibility(View.GONE);
			popularContainer.setVisibility(View.VISIBLE);
			showPopularCities(popularCities);
		} else if (v.equals(listHeader)) {
			// The header shows the typed keyword, and tapping it sends that keyword to a network
			// search. Dismissing the progress dialog cancels the task. SearchHandler also
			// dismisses the dialog when any result message arrives.
			startSearch(searchInput.getText().toString());
			hideKeyboard();
			progressDialog = createProgressDialog(this, getResources().getString(R.string.addcity_search_dialog_title),
					getResources().getString(R.string.addcity_serach_dialog_content), null);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (searchTask != null) {
						searchTask.cancel();
						searchTask = null;
					}
				}
			});
			progressDialog.show();
			// If network results are already shown, only the names are cleared and the adapter
			// refreshed. Otherwise the list switches from the local adapter to
			// searchResultAdapter.
			if (searching) {
				searchNames.clear();
				searchResultAdapter.notifyDataSetChanged();
			} else {
				resultList.setAdapter(searchResultAdapter);
			}
			setSearchTipsVisible(false);
		}
	}

	@Override
	public void afterTextChanged(Editable edit) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Empty text goes back to the popular grid with an emptied local list. Any other text shows
	 * the result list and writes the text into the header row that starts a network search.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.toString().length() == 0) {
			searchResults.clear();
			resultList.setVisibility(View.GONE);
			popularGrid.setVisibility(View.VISIBLE);
			searchLabel.setVisibility(View.GONE);
			popularContainer.setVisibility(View.VISIBLE);
			showSearchCities(searchResults);
			if (popularCityLabel != null) {
				popularCityLabel.setText(getResources().getString(R.string.addcity_popular_city_label));
			}
		} else {
			searchLabel.setVisibility(View.VISIBLE);
			popularContainer.setVisibility(View.GONE);
			if (popularGrid.getVisibility() == View.VISIBLE) {
				popularGrid.setVisibility(View.GONE);
            }
			if (resultList.getVisibility() == View.GONE) {
	            resultList.setVisibility(View.VISIBLE);
            }
			// Local filtering runs only when UidUtils.isUidAllowed is false; otherwise
			// searchResults is left as it is. The raw resource is looked up by name at run time.
			if (!UidUtils.isUidAllowed(this)) {
				int resourceId = getResources().getIdentifier("go_city", "raw", "com.sytadex.go.toucherpro");
				SearchHelper.filterCities(this, s.toString(), resourceId, searchResults);
			}
			showSearchCities(searchResults);
			setSearchTipsVisible(false);
			keywordView.setText(s);
		}
	}

	/**
	 * Consumes the Enter key-down from the search input so it gets no default handling. Every
	 * other key and view returns false.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (v == searchInput) {
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				final InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMgr.hideSoftInputFromInputMethod(searchInput.getWindowToken(), 0);
				return true;
			}
		}
		return false;
	}

	/**
	 * Back first undoes search state before it leaves the screen. In local mode it clears the
	 * input and returns to the popular grid. In network mode it runs the local filter again, and
	 * showSearchCities brings the list back to local mode.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (resultList.getVisibility() == View.VISIBLE) {
				setSearchTipsVisible(false);
				if (!searching) {
					searchResults.clear();
					resultList.setVisibility(View.GONE);
					popularGrid.setVisibility(View.VISIBLE);
					searchLabel.setVisibility(View.GONE);
					popularContainer.setVisibility(View.VISIBLE);
					showPopularCities(popularCities);
					searchInput.setText("");
				} else {
					if (!UidUtils.isUidAllowed(this)) {
						int resourceId = getResources().getIdentifier("go_city", "raw", "com.sytadex.go.toucherpro");
						SearchHelper.filterCities(this, searchInput.getText().toString(), resourceId, searchResults);
					}
					showSearchCities(searchResults);
				}
				return true;
			}
			else if (popularGrid.getVisibility() == View.VISIBLE && currentList.equals(selectedCities)) {
				// When the grid is showing the cities loaded for a popular entry, Back returns to
				// the popular list instead of closing.
				showPopularCities(popularCities);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * In the grid, a tap on a popular city loads its matches into selectedCities and shows them,
	 * and a tap on one of those matches adds it. In the list, positions are counted with the
	 * header at 0.
	 */
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if (parent instanceof GridView) {
			if (currentList != null && (position >= 0 && position < currentList.size())) {
				CityInfo city = null;
				city = (CityInfo) currentList.get(position);
				if (currentList.equals(popularCities)) {
					// Matches are loaded only when UidUtils.isUidAllowed is false; otherwise the
					// grid just switches to selectedCities as it stands.
					if (!UidUtils.isUidAllowed(this)) {
						int resourceId = getResources().getIdentifier("go_city", "raw", "com.sytadex.go.toucherpro");
						SearchHelper.loadCities(this, city.getCityName(), resourceId, selectedCities);
					}
					showPopularCities(selectedCities);
				} else if (currentList.equals(selectedCities)) {
					CitySelection citySelection = new CitySelection();
					citySelection.city = city;
					citySelection.actionType = 1;
					addCity(citySelection);
				}
			}
		} else if (parent instanceof ListView) {
			// In local mode, positions 1 to size map to searchCities[position - 1]. For example,
			// with 3 cities a tap at position 2 adds searchCities[1].
			if (!searching) {
				int size = (searchCities != null ? searchCities.size(): -1);
				if (searchCities != null && (size > 0 && position > 0 && position <= size) ) {
					final InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputMgr.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					CityInfo city = (CityInfo) searchCities.get(position - 1);
					CitySelection citySelection = new CitySelection();
					citySelection.city = city;
					citySelection.actionType = 1;
					addCity(citySelection);
				}
			} else {
				// In network mode the rows are: header, an optional previous page, the names, then
				// next page. For example, with a parent and 5 names, position 1 becomes 0 and
				// opens the parent page. Position 4 becomes 2 and adds child 2. Position 7 becomes
				// 5, which equals the name count, and loads the next page.
				if (searchResult != null) {
					position--;
					// position -1 is the list header
					if (position != -1) {
						if (searchResult.getParent() != null) {
							if (position == 0) {
								Message msg = new Message();
								msg.what = MSG_SEARCH_RESULT;
								msg.obj = searchResult.getParent();
								searchHandler.sendMessage(msg);
								return;
							} else {
								position--;
							}
						}

						if (position == searchNames.size()) {
							// Loads the next page of the current searchResult and shows the
							// existing progress dialog again, if there is one.
							loadSearchPage(searchResult.getTitle());
							if (progressDialog != null) {
								progressDialog.setTitle(getResources().getString(R.string.addcity_search_dialog_title));
								progressDialog.setMessage(getResources().getString(R.string.addcity_serach_dialog_content));
								progressDialog.show();
							}
						} else {
							CitySelection citySelection = new CitySelection();
							citySelection.city = (CityInfo) searchResult.getChildren().get(position);
							citySelection.actionType = 2;
							addCity(citySelection);
						}
					}
				}
			}

		}
	}

	/**
	 * Shows a dialog with one OK button. Nothing is shown once the activity is destroyed.
	 */
	private void showMessage(String title, String message) {
		if (!destroyed) {
			MessageDialog.Builder builder = new MessageDialog.Builder(this);
			builder.setTitle(title);
			builder.setTips(message);
			builder.setPositiveButton(R.string.button_ok, null);
			builder.show();
		}
	}

	/**
	 * Sets destroyed first, so handler messages that arrive during teardown skip their dialogs. It
	 * then stops location, cancels the search and unregisters the locale receiver.
	 */
	@Override
	protected void onDestroy() {
		destroyed = true;
		if (locator != null) {
			locator.stopSearch();
		}
		if (searchTask != null) {
			searchTask.cancel();
		}
		if (localeReceiver != null) {
			unregisterReceiver(localeReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Removes the receiver registered in onPause, so the locale watch is active only while the
	 * screen is paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (localeReceiver != null) {
			unregisterReceiver(localeReceiver);
		}
	}

	/**
	 * While paused, a locale change finishes this activity, so it is closed instead of resumed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
		localeReceiver = new LocaleChangeReceiver();
		registerReceiver(localeReceiver, filter);
	}

	class LocaleChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	/**
	 * Cancels any running task before replacing it. Type 1 searches by keyword with the current
	 * locale, and results arrive through searchCallback.
	 */
	private void startSearch(String keyword) {
		if (searchTask != null) {
			searchTask.cancel();
		}
		searchTask = new SearchTask(this, 1, searchCallback, keyword, LocaleUtils.getLocale(this));
		searchTask.execute();
	}

	/**
	 * Type 2 passes the current searchResult node to SearchTask so the next page of that result
	 * can be fetched. Any running task is cancelled first.
	 */
	private void loadSearchPage(String keyword) {
		if (searchTask != null) {
			searchTask.cancel();
		}
		searchTask = new SearchTask(this, 2, searchCallback, searchResult);
		searchTask.execute();
	}

	/**
	 * Holds the activity weakly, like LocateHandler. It dismisses the progress dialog on every
	 * message while the activity is alive, then updates the list or shows a toast or tips.
	 */
	static class SearchHandler extends Handler {

		WeakReference activityRef;

		public SearchHandler(AddChinaCityActivity activity) {
			activityRef = new WeakReference(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			AddChinaCityActivity activity = (AddChinaCityActivity) activityRef.get();
			if (activity != null) {
				if (activity.progressDialog != null && !activity.destroyed) {
					activity.progressDialog.dismiss();
				}
				switch (msg.what) {
				case MSG_SEARCH_FAILED:
					Toast.makeText(activity, R.string.addcity_search_server_error, Toast.LENGTH_SHORT).show();
					activity.setSearchTipsVisible(false);
					break;
				case MSG_SEARCH_NONETWORK:
					Toast.makeText(activity, R.string.addcity_search_no_network, Toast.LENGTH_SHORT).show();
					activity.setSearchTipsVisible(false);
					break;
				// Replaces the current page, switches to network mode and rebuilds searchNames
				// from each child's display name, which searchResultAdapter then draws. If the
				// node is not expanded, the list scrolls back to the top.
				case MSG_SEARCH_RESULT:
					activity.searchResult = null;
					activity.searching = true;
					activity.searchNames.clear();
					activity.searchResult = (WeatherNode) msg.obj;
					Iterator childIter = activity.searchResult.getChildren().iterator();
					while (childIter.hasNext()) {
						CityInfo i = (CityInfo) childIter.next();
						activity.searchNames.add(i.getDisplayName());
					}
					activity.searchResultAdapter.notifyDataSetChanged();
					if (!activity.searchResult.isExpanded()) {
						activity.resultList.setSelection(0);
					}
					break;
				case MSG_SEARCH_NORESULT:
					activity.setSearchTipsVisible(true);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Draws the local filter results from searchCities. isEnabled is false only for the hint row
	 * drawn for an empty list.
	 */
	private class SearchCityAdapter extends BaseAdapter {

		@Override
		public boolean isEnabled(int position) {
			return searchCities != null && searchCities.size() > 0;
		}

		// 返回listView的item的个数
		@Override
		public int getCount() {
			// A null list gives 0 rows. An empty list gives 1 row, the "search again" hint.
			// Otherwise there is one row per city.
			if (searchCities != null) {
				return searchCities.size() > 0 ? searchCities.size() : 1;
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Colours gray the part of the display name after ", ". For example, "Name, Region" finds
		 * the comma at 4, so the span runs from 6 to the end and covers "Region". Without ", " the
		 * index is -1 and everything after the first character turns gray.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = null;
			if (searchCities != null && searchCities.size() > 0) {
				if (convertView == null) {
					v = inflater.inflate(R.layout.china_list_city_item, parent, false);
				} else {
					v = convertView;
				}
				CityInfo city = (CityInfo) searchCities.get(position);
				TextView titleView = (TextView) v.findViewById(R.id.addcity_list_item_title);
				ImageView moreView = (ImageView) v.findViewById(R.id.addcity_list_item_more);
				int index = city.getDisplayName().indexOf(", ");
				SpannableStringBuilder style = new SpannableStringBuilder(city.getDisplayName());
				style.setSpan(new ForegroundColorSpan(Color.GRAY), index + 2, city.getDisplayName().length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				titleView.setText(style);
				moreView.setVisibility(View.GONE);
			} else if (searchCities != null && searchCities.size() == 0) {
				if (convertView == null) {
					v = inflater.inflate(R.layout.addcity_list_item_layout, parent, false);
				} else {
					v = convertView;
				}
				TextView titleView = (TextView) v.findViewById(R.id.addcity_list_item_title);
				ImageView moreView = (ImageView) v.findViewById(R.id.addcity_list_item_more);
				String hintString = getString(R.string.none_try_search_again);
				SpannableStringBuilder style =  new SpannableStringBuilder(hintString);
				style.setSpan(new ForegroundColorSpan(Color.GRAY), 0, hintString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				titleView.setText(style);
				moreView.setVisibility(View.GONE);
			}

			return v;
		}
	}

	/**
	 * Caches the two row views in the row's tag so recycled rows skip findViewById.
	 */
	class CityItemHolder {
		ImageView moreIcon;
		TextView titleView;
	}

	private class SearchResultAdapter extends BaseAdapter {
		/**
		 * Adds one row for "next page" when the node is selected, and one for "previous page" when
		 * it has a parent, but only when there are names. For example, 5 names on a selected node
		 * with a parent gives 7 rows.
		 */
		@Override
		public int getCount() {
			int count = searchNames.size();
			if (searchResult != null && searchNames.size() != 0) {
				if (searchResult.isSelected()) {
					count++;
				}
				if (searchResult.getParent() != null) {
					count++;
				}
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Row 0 becomes "previous page" when the node has a parent; the remaining rows are shifted
		 * down by one. After that come the name rows, and then the "next page" row at the index
		 * equal to the name count. Gravity is set on every call because rows are recycled.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			CityItemHolder holder = null;
			if (convertView == null) {
				v = inflater.inflate(R.layout.addcity_list_item_layout, parent, false);
				holder = new CityItemHolder();
				holder.titleView = (TextView) v.findViewById(R.id.addcity_list_item_title);
				holder.moreIcon = (ImageView) v.findViewById(R.id.addcity_list_item_more);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (CityItemHolder) v.getTag();
			}
			holder.moreIcon.setVisibility(View.GONE);
			if (searchResult != null && searchResult.getParent() != null) {
				if (position == 0) {
					holder.titleView.setText(R.string.previous_page);
					holder.titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					return v;
				} else {
					position--;
				}
			}
			if (position >= 0 && position < searchNames.size()) {
				holder.titleView.setText((CharSequence) searchNames.get(position));
				holder.titleView.setGravity(Gravity.CENTER_VERTICAL);
			} else if (position == searchNames.size() && searchNames.size() != 0) {
				holder.titleView.setText(R.string.next_page);
				holder.titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			}
			return v;
		}
	}

	/**
	 * Draws currentList in the grid. The cell's TextView is kept as the view tag so recycled cells
	 * can be relabelled directly.
	 */
	private class PopularCityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return currentList != null ? currentList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if (currentList != null && currentList.size() > 0) {
				if (convertView == null) {
					TextView textView = null;
					v = inflater.inflate(R.layout.grid_city_item, parent, false);
					textView = (TextView) v.findViewById(R.id.text);
					v.setTag(textView);
				} else {
					v = convertView;
				}
				TextView textView = (TextView) v.getTag();
				textView.setText(((CityInfo)currentList.get(position)).getCityName());
			}
			return v;
		}
	}

	/**
	 * Builds, but does not show, a dialog with the given texts. In onClick the null listener
	 * passed here is replaced right afterwards by one that cancels the search task.
	 */
	public ProgressDialog createProgressDialog(Context context, String title, String message, DialogInterface.OnDismissListener listener) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setOnDismissListener(listener);
		return progressDialog;
	}

	/**
	 * INVISIBLE, not GONE, is used for hiding, so the tip views keep their space in the layout.
	 */
	private void setSearchTipsVisible(boolean visible) {
		if (visible) {
			searchTipLabel.setVisibility(View.VISIBLE);
			searchTip1.setVisibility(View.VISIBLE);
			searchTip2.setVisibility(View.VISIBLE);
			searchTip3.setVisibility(View.VISIBLE);
		} else {
			searchTipLabel.setVisibility(View.INVISIBLE);
			searchTip1.setVisibility(View.INVISIBLE);
			searchTip2.setVisibility(View.INVISIBLE);
			searchTip3.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Begins the location chain with type 0, step 1 and a 15 timeout; retryLocate moves it through
	 * the later steps.
	 */
	public void startLocate() {
		locating = true;
		requestLocation(0, 1, 15);
	}

	/**
	 * Each failure or timeout goes to retryLocate with the type and step of this request. A found
	 * location then goes to queryWeather, whose CityInfo result is posted as LOCATE_RESULT_OK.
	 */
	private void requestLocation(final int type, final int step, int timeout) {
		locator.startSearch(type, step, timeout, new LocationCallback() {

			@Override
			public void onSearchStarted(int flag) {

			}

			@Override
			public void onSearchFailed(int errorStatus) {
				retryLocate(type, step, errorStatus);

			}

			// A timeout from provider 3 ends locating with a timeout message. Any other provider's
			// timeout is retried as error code 9.
			@Override
			public void onProviderTimeout(int provider) {
				if (provider == 3) {
					locating = false;
					locateHandler.sendEmptyMessage(LOCATE_SEARCH_TIMEOUT);
				} else {
					retryLocate(type, step, 9);
				}
			}

			@Override
			public void onLocationFound(Location location) {
				locator.queryWeather(location);
			}

			@Override
			public void onWeatherFound(CityInfo city, Location location) {
				Message msg = Message.obtain();
				msg.obj = city;
				msg.what = LOCATE_RESULT_OK;
				locateHandler.sendMessage(msg);
			}

			// Ends locating at once with the server-error message, with no retry.
			@Override
			public void onLocationUnavailable() {
				locating = false;
				locateHandler.sendEmptyMessage(LOCATE_SERVER_ERROR);

			}
		});
	}

	/**
	 * Step 1 moves to step 2 with timeout 15, step 2 moves to step 3 with timeout 50, and step 3
	 * reports no result. The type is kept for codes 6 and 7 at step 1, or 1 and 2 at step 2;
	 * otherwise the old step number becomes the new type. For example, type 0 failing at step 1
	 * with code 3 gives request(1, 2, 15), and then code 1 gives request(1, 3, 50).
	 */
	private void retryLocate(int locaTionType, int step, int errCode) {
		switch (step) {
			case 1:
				switch (errCode) {
				case 6:
				case 7:
					requestLocation(locaTionType, 2, 15);
					return;
				}
				requestLocation(step, 2, 15);
				break;

			case 2:
				switch (errCode) {
				case 2:
				case 1:
					requestLocation(locaTionType, 3, 50);
					return;
				}
				requestLocation(step, 3, 50);
				break;

			case 3:
				locateHandler.sendEmptyMessage(LOCATE_NO_RESULT);
				break;

			default:
				break;
		}
	}
	/**
	 * Undoes the changes onClick makes when locating starts: hides the progress, shows the target
	 * icon and makes the view clickable again.
	 */
	private void resetLocateUi() {
		curCityProgress.setVisibility(View.GONE);
		curCityTarget.setVisibility(View.VISIBLE);
		curCityView.setClickable(true);
	}
}
