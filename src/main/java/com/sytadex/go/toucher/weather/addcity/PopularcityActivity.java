/*
 * Lists popular cities read from one of two string-array resources, chosen by
 * UidUtils.isUidAllowed. Tapping a row saves that city as the weather location through
 * SettingsManager, sends message 210 to SuspendedService, returns RESULT_OK and finishes.
 * CityQueryHandler handles async query and insert results, each carrying a CityInfo cookie: a
 * non-empty query shows an "exists" toast, and a completed insert shows a success toast, returns
 * RESULT_CANCELED and finishes. A locale-change receiver is registered only while the activity is
 * paused, and it finishes the screen when the default language becomes Chinese.
 */
package com.sytadex.go.toucher.weather.addcity;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.themescan.utils.UidUtils;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.go.weather.model.CityInfo;

import java.util.ArrayList;
import java.util.Locale;

public class PopularcityActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {


	private ListView cityListView;
	private LayoutInflater inflater;
	private CityListAdapter adapter;
	// Back button
	private ImageView backButton;
	// queryHandler
	private CityQueryHandler queryHandler;
	//mark user is adding city
	private boolean addingCity = false;
	// popular cities parsed from the resource arrays
	private ArrayList popularCities;
	// finishes the screen when the locale changes to Chinese
	private BroadcastReceiver localeReceiver;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features once content is set. The adapter is attached before popularCities exists, and
		// its getCount returns 0 while the list is null.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = getLayoutInflater();
		setContentView(R.layout.popular_city_layout);
		backButton = (ImageView) findViewById(R.id.add_city_title_back);
		backButton.setOnClickListener(this);
		cityListView = (ListView) findViewById(R.id.add_city_popular_list);
		adapter = new CityListAdapter();
		cityListView.setAdapter(adapter);
		cityListView.setOnItemClickListener(this);
		
		popularCities = new ArrayList();
		loadPopularCities();
		
		queryHandler = new CityQueryHandler(getContentResolver());
	}
	
	/**
	 * Fills the list only while it is empty, so calling it again does not duplicate cities.
	 * Entries that parseCity rejects are skipped.
	 */
	private void loadPopularCities(){
		if(popularCities.size() == 0){
			String[] strings;
			if (UidUtils.isUidAllowed(PopularcityActivity.this)) {
				strings = getResources().getStringArray(R.array.hot_location);
			} else {
				strings = getResources().getStringArray(R.array.hot_location_cn);
			}
			for(int i = 0 ; i < strings.length ; i++){
				CityInfo info = parseCity(strings[i]);
				if(info != null){
					popularCities.add(info);
				}
			}
		}
	}

    // entries have six '#'-separated fields
    private CityInfo parseCity(String originInfo) {
        CityInfo cityInfo;
        // Java's split drops trailing empty strings, so an entry whose last fields are empty
        // yields fewer than six parts and is rejected. Only the city code and the first three
        // fields go into CityInfo; the last two constructor arguments are null.
        String[] infos = originInfo.split("#");
        
        if (infos.length != 6) {
            cityInfo = null;
        } else {
            String city = infos[0];
            String province = infos[1];
            String country = infos[2];
            String stateCode = infos[3];
            String cityCode = infos[4];
            // The list shows getDisplayName(): "A, B, (C)" for city "A", province "B", country "C".
            cityInfo = new CityInfo(cityCode,
                    city,
                    province,
                    country,
                    null,
                    null);
        }
        
        return cityInfo;
    }


	/**
	 * getItem returns the position, not the CityInfo, so onItemClick reads the city straight from
	 * popularCities.
	 */
	private class CityListAdapter extends BaseAdapter {
		public int getCount() {
			return popularCities != null ? popularCities.size() : 0;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// getView returns null only when the list is empty, and in that case getCount is 0, so
			// the list asks for no rows.
			if (popularCities != null && popularCities.size() > 0) {
				View v = convertView;
				if (v == null) {
					v = inflater.inflate(R.layout.addcity_list_item_layout,
							parent, false);
				}
				CityInfo cityInfo = (CityInfo) popularCities.get(position);
				TextView listTitle = (TextView) v
						.findViewById(R.id.addcity_list_item_title);
				ImageView listMore = (ImageView) v
						.findViewById(R.id.addcity_list_item_more);
				listTitle.setText(cityInfo.getDisplayName());
				// The arrow icon is hidden on every row.
				listMore.setVisibility(View.GONE);
				return v;
			}
			return null;
		}

	}

	public void onClick(View view) {
		if (backButton == view) {
			finish();
		} 
	}

    /**
     * Only token 1 is handled in onQueryComplete. Results with any other token fall through the
     * switch and are ignored.
     */
    class CityQueryHandler extends AsyncQueryHandler {

        public CityQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            boolean exist = false;
            switch (token) {
                case 1:
                    CityInfo cityInfo = (CityInfo) cookie;
                    try {
                        // A cursor with at least one row means the city is already stored: a toast
                        // is shown and addingCity is cleared. An exception also clears the flag,
                        // and the finally block closes the cursor on every path.
                        if (cursor != null && cursor.getCount() > 0) {
                            exist = true;
                            Toast.makeText(PopularcityActivity.this, R.string.cityexists,
                                    Toast.LENGTH_SHORT).show();
                            addingCity = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        addingCity = false;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // This checks only whether the cursor reference is null, so it still works
                    // after the cursor has been closed above.
                    if (cursor == null) {
                        addingCity = false;
                    }
                    if (addingCity && !exist) {
                        // nothing is done for a city that is not stored yet
                    }
                    break;
            }
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            // Runs for any token. The cookie must be a CityInfo, or the cast fails. The activity
            // returns RESULT_CANCELED with an empty intent and finishes after the toast.
            super.onInsertComplete(token, cookie, uri);
            addingCity = false;
            CityInfo cityInfo = (CityInfo) cookie;
            Toast.makeText(
                    PopularcityActivity.this,
                    getString(R.string.add_city_successfully, cityInfo.getCityName()),
                    Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        }

    }
    
    /**
     * Saves the location, notifies the service, sets the result, then finishes, in that order. The
     * caller receives RESULT_OK with an empty intent.
     */
    private void addCity(CityInfo cityInfo) {
    	SettingsManager.getInstance(this).setWeatherLocation(cityInfo);
    	SuspendedService.sendMessageWhat(210); 
    	// AddCityActivity closes too when it gets a result with data.
    	setResult(RESULT_OK, new Intent());
    	finish();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The bounds check ignores positions outside the list, such as a header or footer row.
		if(popularCities != null && position >= 0 && position < popularCities.size()){
			addCity((CityInfo)popularCities.get(position));
		}
	}

    /**
     * The receiver exists only between onPause and onResume. Each resume unregisters it and clears
     * the field, so the next pause can register a fresh one without leaving two registered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(localeReceiver != null){
        	unregisterReceiver(localeReceiver);
        	localeReceiver = null;
        }
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        localeReceiver = new LocaleChangeReceiver();
        registerReceiver(localeReceiver, intentFilter);
    }
    
    @Override
    protected void onDestroy() {
    	// Unregisters the receiver if the activity is destroyed while paused, when onResume will
    	// not run again.
    	if(localeReceiver != null){
    		unregisterReceiver(localeReceiver);
    		localeReceiver = null;
    	}
    	super.onDestroy();
    }
    
    class LocaleChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Compares the default locale's language code case-insensitively with "zh". A change
			// to any other language leaves the screen open.
			boolean isChineseLanguage = Locale.getDefault().getLanguage().equalsIgnoreCase("zh");
			if(isChineseLanguage){
				finish();	
			}
		}
    	
    }
    
    
}
