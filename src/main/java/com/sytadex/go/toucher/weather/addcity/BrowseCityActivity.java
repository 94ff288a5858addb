package com.sytadex.go.toucher.weather.addcity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.go.weather.model.CityInfo;
import com.go.weather.model.WeatherNode;
import com.go.weather.search.SearchCallback;
import com.go.weather.search.SearchTask;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;

/**
 * AddCityActivity's "browse" row: the weather server's countries, then the states of the chosen
 * country, then its cities, one WeatherNode a level (its parent is the level above). Picking a city
 * saves it as the weather location, as the other add-city screens do, and returns a result so that
 * AddCityActivity closes too.
 */
public class BrowseCityActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView backButton;
	private TextView titleView;
	private LevelAdapter adapter;
	private WeatherNode level;
	private SearchTask task;
	/** The name of the country or state being loaded, the title of its level. */
	private String loadingTitle;

	private final SearchCallback callback = new SearchCallback() {
		@Override
		public void onSearchSuccess(final WeatherNode result, int searchType) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					result.setParent(level);
					result.setTitle(loadingTitle);
					showLevel(result);
				}
			});
		}

		@Override
		public void onNoNetwork() {
			showToast(R.string.addcity_search_no_network);
		}

		@Override
		public void onServerError() {
			showToast(R.string.addcity_search_server_error);
		}

		@Override
		public void onNoResult() {
			showToast(R.string.none_try_search_again);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.browse_city_layout);
		backButton = (ImageView) findViewById(R.id.add_city_title_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.browse_city_title);
		ListView list = (ListView) findViewById(R.id.browse_city_list);
		adapter = new LevelAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		load(null);
	}

	private void load(CityInfo region) {
		if (task != null) {
			task.cancel();
		}
		loadingTitle = region != null ? labelOf(region) : null;
		task = new SearchTask(this, 3, callback, region);
		task.execute();
	}

	private void showLevel(WeatherNode node) {
		level = node;
		titleView.setText(level.getTitle() != null ? level.getTitle() : getString(R.string.browse_by_loction));
		adapter.notifyDataSetChanged();
	}

	private void showToast(final int text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BrowseCityActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** A country entry shows the country, a state entry the state, a city its name. */
	private static String labelOf(CityInfo entry) {
		if (entry.getCityName() != null) {
			return entry.getCityName();
		}
		return entry.getStateName() != null ? entry.getStateName() : entry.getCountryName();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		CityInfo entry = (CityInfo) level.getChildren().get(position);
		if (entry.getCityId() != null) {
			SettingsManager.getInstance(this).setWeatherLocation(entry);
			SuspendedService.sendMessageWhat(210);
			setResult(RESULT_OK, new Intent());
			finish();
		} else {
			load(entry);
		}
	}

	/** Back goes up a level, and closes the screen from the countries. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && level != null && level.getParent() != null) {
			showLevel(level.getParent());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		if (view == backButton) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (task != null) {
			task.cancel();
		}
		super.onDestroy();
	}

	private class LevelAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return level != null ? level.getChildren().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return level.getChildren().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.addcity_list_item_layout,
					parent, false);
			CityInfo entry = (CityInfo) level.getChildren().get(position);
			((TextView) v.findViewById(R.id.addcity_list_item_title)).setText(labelOf(entry));
			// The arrow marks a country or state, which opens the level below.
			v.findViewById(R.id.addcity_list_item_more).setVisibility(entry.getCityId() == null ? View.VISIBLE : View.GONE);
			return v;
		}
	}
}
