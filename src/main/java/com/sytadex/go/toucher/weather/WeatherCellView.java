/*
 * Shows the current weather and a six-day forecast in one cell of the touch overlay, and swaps
 * that display for a loading, network-unstable or no-location view while no data has been shown.
 * Updates are requested by starting a weather service intent; results come back through
 * onWeatherDataReceived, which stops the refresh spinner and passes the first WeatherInfo to
 * showWeather. Refreshes come from a tap on the turntable, a connectivity change, settings events
 * 61 to 64 from StatisticsAgent, and the elapsed-time check in endReturn. applyTheme fills the
 * icon id table that getWeatherIcon reads, and release undoes the listener, service and receiver
 * registrations made by init.
 */
package com.sytadex.go.toucher.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucher.maincontainer.CellView;
import com.sytadex.go.toucher.tab.theme.bean.ElementAttributes;
import com.sytadex.go.toucher.tab.theme.bean.ElementAttributes.Style;
import com.sytadex.go.toucher.tab.theme.bean.ItemConfig;
import com.sytadex.go.toucher.weather.addcity.AddChinaCityActivity;
import com.sytadex.go.toucher.weather.addcity.AddCityActivity;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.global.SkinTypeface;
import com.sytadex.go.touchhelperex.setting.WeatherSettingActivity;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.themescan.ThemeScanner;
import com.sytadex.go.touchhelperex.themescan.utils.UidUtils;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.go.utils.LogUtil;
import com.go.weather.model.CurrentWeather;
import com.go.weather.model.ForecastItem;
import com.go.weather.model.WeatherInfo;
import com.sytadex.utils.components.ThemeCallbacks;

import java.util.List;
import java.util.Locale;

public class WeatherCellView extends CellView implements View.OnClickListener,
		StatisticsAgent.MessageHandler, ThemeCallbacks {

	/**
	 * Static, so the settings read in init and settings events reach every instance; when true,
	 * endReturn requests an update once the chosen interval has passed.
	 */
	public static boolean autoRefreshEnabled = false;
	/**
	 * Index into refreshIntervalHours; endReturn and getRefreshInterval reset values at or past
	 * the array length to 0.
	 */
	public static int refreshIndex = 0;
	/**
	 * 1 shows temperatures as received with an "F" label; any other value converts them with
	 * TemperatureConverter and labels them "C".
	 */
	public static int temperatureUnit = 1;

	public static final String[] temperatureUnits = { "F", "C" };
	/**
	 * Refresh periods in hours; endReturn turns the selected one into milliseconds, so index 2
	 * gives 6 * 60 * 60 * 1000 = 21,600,000 ms.
	 */
	public static final int[] refreshIntervalHours = { 1, 3, 6, 8, 12, 24 };
	/**
	 * Indexed by weather code minus one, so code 1 picks the unknown icon and code 8 the
	 * thunderstorm icon. The array is static and shared by every instance; applyTheme overwrites
	 * entries with ids from the theme package, and a 0 entry means the theme lacked that name.
	 */
	private static int[] weatherIconResIds = new int[] {
			R.drawable.weather_unknow, // unknown
			R.drawable.weather_clear, // clear
			R.drawable.weather_mostly_cloudy, // mostlyCloudy
			R.drawable.weather_cloudy, // cloudy
			R.drawable.weather_snow, // snow
			R.drawable.weather_fog, // fog
			R.drawable.weather_rain, // rain
			R.drawable.weather_thunderstorm, // thunderstorm
	};
	/** Built-in icons, used when a theme icon name is not found. */
	private static final int[] DEFAULT_ICON_RES_IDS = weatherIconResIds.clone();

	private TextView cityNameView;
	private TextView cityWeatherView;
	private ImageView weatherIcon;
	private WeatherIconView weatherIconLayout;
	private TemperatureLayout currentTempLayout;
	private TextView currentTempView;
	private TextView unitView;
	/**
	 * The six forecast cells, filled by showWeather from forecast indexes 0 to 5 and animated with
	 * a stagger in startEdgeScroll.
	 */
	private OneDayItem dayItems[];

	private View weatherLayout;
	private TextView loadingView;
	private TextView networkUnstableView;
	private RelativeLayout unLocateLayout;

	/**
	 * Refresh button in the top-right corner; it spins from a tap until endReturn or
	 * onWeatherDataReceived stops it.
	 */
	private Turntable turntable;

	private Intent weatherServiceIntent;

	private ImageView unLocateIcon;
	private TextView unLocateText;
	private Button unLocateButton;

	private WeatherInfo currentWeather;

	/**
	 * Set while a tap-started refresh runs, so further turntable taps are ignored until a result
	 * or endReturn clears it.
	 */
	private boolean refreshing;

	private WeatherManager weatherManager;

	/**
	 * Time of the last shown data or last timed request, compared against the interval in
	 * endReturn.
	 */
	public long lastUpdateTime;

	private Button okButton;

	/**
	 * The constructor's context, used for inflating, toasts and the receiver registration that
	 * release must undo on this same context.
	 */
	private Context context2;
	/**
	 * Requests new data whenever a connectivity change is broadcast and the network is available,
	 * so a cell left on an error view retries once connected.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (DeviceUtils.isNetworkAvailable(context2)) {
					requestWeatherUpdate();
				}
			}
		}
	};

	 /**
	  * Bound to the looper of the thread that built the view; what 2 requests an update and what 1
	  * redraws the stored weather, letting handleMessage and endReturn hand that work to this
	  * thread.
	  */
	 Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				requestWeatherUpdate();
				break;
			case 1:
				showWeather(currentWeather);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Resources of the current theme package, read for icons whose customIconFlags entry is 1;
	 * starts as this app's resources until applyTheme loads the theme package.
	 */
	private Resources themeResources;
	public WeatherCellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);

	}

	public WeatherCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public WeatherCellView(Context context) {
		super(context);
		this.init(context);
	}

	/**
	 * Per-instance flags parallel to weatherIconResIds: 1 means the id belongs to themeResources,
	 * 0 means it belongs to this app's resources.
	 */
	private int[] customIconFlags = new int[weatherIconResIds.length];

	/**
	 * Shared by all three constructors. Views are built first, because showWeather returns early
	 * while cityNameView is null.
	 */
	private void init(Context context) {
		super.setTabId(4);
		context2 = context;
		themeResources = context.getResources();
		this.setGrid(new int[] { 1, 1 }, 1);
		// Registered so that events 61 to 64 reach handleMessage.
		StatisticsAgent.registerHandler(this);
		initViews();

		// These getters fill the static fields, so a new cell starts with the saved unit,
		// auto-refresh flag and interval index.
		SettingsManager sm = SettingsManager.getInstance(context);
		temperatureUnit = sm.getLocaleMode();
		autoRefreshEnabled = sm.isHintHidden();
		refreshIndex = sm.getSwipeMode();

		weatherManager = WeatherManager.getInstance();
		weatherManager.addListener(this);
		// Without cached data an update is requested at once, which also puts up the loading view.
		if (weatherManager.getWeatherInfo() == null) {
			requestWeatherUpdate();
		} else {

			Locale currentLocale = Locale.getDefault();

			// Locales are compared by reference, so any locale object other than the one stored
			// with the data triggers a refresh; the cached data is still shown below until new
			// data arrives.
			if (currentLocale != weatherManager.locale) {

				weatherManager.locale = currentLocale;
				requestWeatherUpdate();
			}

		}

		// Shows cached data at once; with no cache showWeather returns immediately and the loading
		// view stays.
		showWeather(weatherManager.getWeatherInfo());

		// Paired with unregisterReceiver in release.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.context2.registerReceiver(connectivityReceiver, filter);
	}

	/**
	 * Stops the spinner and clears the refreshing flag, then decides whether to fetch. With
	 * nothing shown and a network present it always requests; otherwise, with auto-refresh on, it
	 * requests once more than the selected interval has passed. For example, with refreshIndex 0
	 * and a last update 2 hours ago, 7,200,000 ms exceeds 3,600,000 ms and an update is posted.
	 */
	public void endReturn() {
		turntable.stopSpin();
		refreshing = false;
		if (currentWeather == null
				&& DeviceUtils.isNetworkAvailable(getContext())) {
			// Posted as handler message 2, so the request runs on the handler's thread after this
			// call returns.
			handler.sendEmptyMessage(2);
			lastUpdateTime = System.currentTimeMillis();
		} else if (autoRefreshEnabled) {
			if (refreshIndex >= refreshIntervalHours.length) {
				refreshIndex = 0;
			}
			long now = System.currentTimeMillis();
			// The int product is at most 24 * 3,600,000 = 86,400,000, within int range, before
			// widening to long.
			long interval = refreshIntervalHours[refreshIndex] * 60 * 60 * 1000;
			if (now - lastUpdateTime > interval) {
				handler.sendEmptyMessage(2);
				lastUpdateTime = System.currentTimeMillis();
			}else
				if(now < lastUpdateTime){
					lastUpdateTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Shows the loading view only when nothing has been displayed, so an existing forecast stays
	 * visible during a refresh. The intent is built once, with an action and this package, and
	 * release reuses it to stop the same service.
	 */
	private void requestWeatherUpdate() {
		if (currentWeather == null) {
			showStatusView(1);
		}
		if (weatherServiceIntent == null) {
			weatherServiceIntent = new Intent("com.sytadex.go.toucher.WEATHER");
			weatherServiceIntent.setPackage("com.sytadex.go.toucherpro");
		}
		getContext().startService(weatherServiceIntent);
	}

	/**
	 * Inflates the weather layout hidden, adds the turntable, then sizes everything. adjustLayout
	 * must follow addView(turntable), since it edits the layout params that addView gives the
	 * turntable. The theme is applied last so its colors land on views that already exist.
	 */
	private void initViews() {
		weatherLayout = inflate(context2, R.layout.weather_cell_layout, null);
		addView(weatherLayout);

		cityNameView = (TextView) weatherLayout.findViewById(R.id.city_name);
		cityWeatherView = (TextView) weatherLayout
				.findViewById(R.id.city_weather);
		weatherIcon = (ImageView) weatherLayout.findViewById(R.id.weather_icon);
		weatherIconLayout = (WeatherIconView) weatherLayout
				.findViewById(R.id.weather_icon_layout);
		currentTempLayout = (TemperatureLayout) weatherLayout
				.findViewById(R.id.curr_temp_layout);
		currentTempView = (TextView) weatherLayout.findViewById(R.id.curr_temp);
		currentTempView.setOnClickListener(this);
		unitView = (TextView) weatherLayout.findViewById(R.id.C_F);
		// Six slots, matching the forecast loop in showWeather and the animation loop in
		// startEdgeScroll.
		dayItems = new OneDayItem[6];
		dayItems[0] = (OneDayItem) weatherLayout.findViewById(R.id.day_1);
		dayItems[1] = (OneDayItem) weatherLayout.findViewById(R.id.day_2);
		dayItems[2] = (OneDayItem) weatherLayout.findViewById(R.id.day_3);
		dayItems[3] = (OneDayItem) weatherLayout.findViewById(R.id.day_4);
		dayItems[4] = (OneDayItem) weatherLayout.findViewById(R.id.day_5);
		dayItems[5] = (OneDayItem) weatherLayout.findViewById(R.id.day_6);
		weatherLayout.setVisibility(View.GONE);
		turntable = new Turntable(getContext());
		turntable.setOnClickListener(this);
		addView(turntable);
		adjustLayout();

		ItemConfig weatherConfig = ThemeManager.getInstance().getPointStyle();
		if (weatherConfig != null) {
			ElementAttributes attrs = weatherConfig.getAttributes();
			if (attrs != null) {
				applyTheme(attrs.style);
			}

		}

	}

	/**
	 * Removes the transient status views and hides the weather layout, then shows one state: 0
	 * weather, 1 loading text, 2 no-location layout with its OK button, 3 network-unstable text.
	 * Any other value leaves everything hidden. Since all transient views are removed before one
	 * is created, at most one exists at a time.
	 */
	private void showStatusView(int i) {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
			this.removeView(loadingView);
			loadingView = null;
		}
		if (networkUnstableView != null) {
			networkUnstableView.setVisibility(View.GONE);
			this.removeView(networkUnstableView);
			networkUnstableView = null;
		}
		if (unLocateLayout != null) {
			unLocateLayout.setVisibility(View.GONE);
			this.removeView(unLocateLayout);
			unLocateLayout = null;
		}
		if (weatherLayout != null) {
			weatherLayout.setVisibility(View.GONE);
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		switch (i) {
		case 0:
			if (weatherLayout != null) {
				weatherLayout.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			loadingView = new TextView(context2);
			loadingView.setText(getResources().getString(R.string.loading_weather)
					+ "...");
			loadingView.setTextColor(Color.WHITE);
			loadingView.setGravity(Gravity.CENTER);
			loadingView.setTextSize(SuspendedContainer
					.scaleMainHeightByDensity(20.0f));
			addView(loadingView, params);
			break;
		case 2:
			unLocateLayout = (RelativeLayout) inflate(context2,
					R.layout.un_locate_layout, null);
			okButton = (Button) unLocateLayout.findViewById(R.id.ok);
			okButton.setOnClickListener(this);
			// Sizing runs before addView; adjustUnLocateLayout does nothing until unLocateLayout
			// is set, which it now is.
			adjustUnLocateLayout();
			
			addView(unLocateLayout, params);

			break;
		case 3:
			networkUnstableView = new TextView(context2);
			networkUnstableView.setText(getResources().getString(
					R.string.network_unstable));
			networkUnstableView.setTextColor(Color.WHITE);
			networkUnstableView.setTextSize(SuspendedContainer
					.scaleMainHeightByDensity(20.0f));
			networkUnstableView.setGravity(Gravity.CENTER);
			this.addView(networkUnstableView, params);
			break;

		default:
			break;
		}
		invalidate();
	}

	/**
	 * Every size goes through SuspendedContainer scaling so the cell follows the main container's
	 * height; the no-location layout and the forecast cells are resized as well.
	 */
	public void adjustLayout() {
		cityNameView.setTextSize(SuspendedContainer
				.scaleMainHeightByDensity(15.0f));
		cityWeatherView.setTextSize(SuspendedContainer
				.scaleMainHeightByDensity(15.0f));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) SuspendedContainer.scaleMainHeight(70),
				(int) SuspendedContainer.scaleMainHeight(70));
		weatherIcon.setLayoutParams(params);
		currentTempView.setTextSize(SuspendedContainer
				.scaleMainHeightByDensity(60.0f));
		unitView.setTextSize(SuspendedContainer.scaleMainHeightByDensity(35.0f));
		((RelativeLayout.LayoutParams) unitView.getLayoutParams()).leftMargin = (int) SuspendedContainer
				.scaleMainHeight(-22.0f);
		((RelativeLayout.LayoutParams) unitView.getLayoutParams()).bottomMargin = (int) SuspendedContainer
				.scaleMainHeight(18.0f);
		currentTempLayout.setPadding(0,
				(int) SuspendedContainer.scaleMainHeight(30.0f),
				(int) SuspendedContainer.scaleMainHeight(15), 0);
		((RelativeLayout.LayoutParams) cityNameView.getLayoutParams()).topMargin = (int) SuspendedContainer
				.scaleMainHeight(20.0f);
		((RelativeLayout.LayoutParams) cityNameView.getLayoutParams()).leftMargin = (int) SuspendedContainer
				.scaleMainHeight(20.0f);
		((RelativeLayout.LayoutParams) cityWeatherView.getLayoutParams()).topMargin = (int) SuspendedContainer
				.scaleMainHeight(10.0f);
		((RelativeLayout.LayoutParams) cityWeatherView.getLayoutParams()).leftMargin = (int) SuspendedContainer
				.scaleMainHeight(20.0f);
		weatherIconLayout.setPadding(
				(int) SuspendedContainer.scaleMainHeight(30.0f),
				(int) SuspendedContainer.scaleMainHeight(10.0f),
				(int) SuspendedContainer.scaleMainHeight(30.0f), 0);
		// The turntable keeps a 70-unit square, matching the box onLayout gives it.
		ViewGroup.LayoutParams tp = turntable.getLayoutParams();
		tp.width = (int) SuspendedContainer.scaleMainHeight(70);
		tp.height = (int) SuspendedContainer.scaleMainHeight(70);

		adjustUnLocateLayout();
		updateDayItemPadding();
	}

	/**
	 * Looks up the three children again each time, because showStatusView inflates a fresh
	 * no-location layout; does nothing while that layout is not shown.
	 */
	private void adjustUnLocateLayout() {
		if (unLocateLayout != null) {
			unLocateIcon = (ImageView) unLocateLayout.findViewById(R.id.icon);
			unLocateText = (TextView) unLocateLayout.findViewById(R.id.text);
			unLocateButton = (Button) unLocateLayout.findViewById(R.id.ok);



			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) unLocateIcon
					.getLayoutParams();
			param.width = (int) SuspendedContainer.scaleMainHeight(160f);
			param.height = (int) SuspendedContainer.scaleMainHeight(160f);
			param.topMargin = (int) SuspendedContainer.scaleMainHeight(20.0f);
			RelativeLayout.LayoutParams textParam = (RelativeLayout.LayoutParams) unLocateText.getLayoutParams();
			textParam.topMargin = (int) SuspendedContainer.scaleMainHeight(10.0f);
			unLocateText.setTextSize((int)SuspendedContainer.scaleMainHeightByDensity(21f));
			RelativeLayout.LayoutParams buttonParam = (RelativeLayout.LayoutParams) unLocateButton.getLayoutParams();

			buttonParam.width = (int)SuspendedContainer.scaleMainHeight(288.0f);
			buttonParam.height = (int)SuspendedContainer.scaleMainHeight(70);
			buttonParam.topMargin = (int) SuspendedContainer.scaleMainHeight(20.0f);
			buttonParam.bottomMargin = (int) SuspendedContainer.scaleMainHeight(20.0f);
			unLocateButton.setTextSize((int)SuspendedContainer.scaleMainHeightByDensity(20f));
		}
	}

	/**
	 * Hides the forecast and current temperature, then restarts their animations in 110 ms steps,
	 * so the sixth cell starts at 5 * 110 = 550 ms while the icon swing and temperature start at
	 * once.
	 */
	@Override
	public void startEdgeScroll(boolean beforeScroll) {
		hideDayItems();
		for (int i = 0; i < dayItems.length; i++) {
			dayItems[i].startAnimationDelayed(i * 110);
		}
		weatherIconLayout.startSwing(0);
		currentTempLayout.startAnimationDelayed(0);
	}

	private void hideDayItems() {
		for (int i = 0; i < dayItems.length; i++) {
			dayItems[i].setVisibility(View.INVISIBLE);
		}
		weatherIconLayout.setVisibility(View.INVISIBLE);
		currentTempLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * States 10 and 11 show the network-unstable view and 2, 3 and 5 the no-location view, but
	 * only while no weather has been shown; an existing forecast is kept. Only the first list
	 * entry is displayed, and the locale is recorded for the comparison in init. When data
	 * arrives, showWeather calls showStatusView(0), which removes any error view just added.
	 */
	@Override
	public void onWeatherDataReceived(List data, int state) {
		if (state == 10 || state == 11) {
			if (currentWeather == null) {
				showStatusView(3);
			}
		} else if (state == 2 || state == 5 || state == 3) {
			if (currentWeather == null) {
				showStatusView(2);
			}
		}

		turntable.stopSpin();
		refreshing = false;
		if (data != null && !data.isEmpty()) {
			weatherManager.locale = Locale.getDefault();
			showWeather((WeatherInfo) data.get(0));
		}
	}

	/**
	 * Codes kept so applyTheme can redraw icons: slot 0 first gets the current condition, then
	 * slots 0 to 5 take the forecast codes; a missing forecast leaves its slot's earlier value.
	 * Slot 6 is never written.
	 */
	private int[] dayWeatherCodes = new int[7];

	/**
	 * Returns without change once release has cleared the views or when there is no data.
	 * Otherwise it shows the weather layout, stores the info and stamps lastUpdateTime, then fills
	 * the current conditions and each forecast cell, clearing each cell first so a missing
	 * forecast leaves it blank.
	 */
	private void showWeather(WeatherInfo weatherInfo) {
		if (cityNameView == null || weatherInfo == null) {
			return;
		}
		showStatusView(0);
		currentWeather = weatherInfo;
		lastUpdateTime = System.currentTimeMillis();

		cityNameView.setText(weatherInfo.cityName);
		CurrentWeather weather = weatherInfo.current;
		cityWeatherView.setText(weather.getWeatherDesc());
		weatherIcon.setBackgroundDrawable(getWeatherIcon(weather.getWeatherCode()));
		dayWeatherCodes[0] = weather.getWeatherCode();
		float currentTemp = weather.getTemperature();
		float highTemp = weather.getMaxTemp();
		float lowTemp = weather.getMinTemp();

		if (temperatureUnit != 1) {
			currentTemp = TemperatureConverter.convert(currentTemp, 1);
			TemperatureConverter.convert(highTemp, 1);
			TemperatureConverter.convert(lowTemp, 1);
			unitView.setText("C");
		} else {
			unitView.setText("F");
		}
		// Rounded to the nearest degree, so 71.5 shows as 72 followed by a degree sign.
		currentTempView.setText(Math.round(currentTemp) + "\u00B0");

		for (int i = 0; i < 6; i++) {
			ForecastItem item = weatherInfo.getForecast(i);
			dayItems[i].clearContent();
			if (item != null) {
				float maxTemp = item.getHighTemp();
				float minTemp = item.getLowTemp();
				if (temperatureUnit != 1) {
					maxTemp = TemperatureConverter.convert(maxTemp, 1);
					minTemp = TemperatureConverter.convert(minTemp, 1);
				}
				dayWeatherCodes[i] = item.getWeatherCode();
				Drawable wIcon = getWeatherIcon(item.getWeatherCode());
				dayItems[i].setContent(item.getWeekday(), wIcon,
						Math.round(maxTemp) + "\u00B0",
						Math.round(minTemp) + "\u00B0");
			}
		}
		invalidate();
	}

	/**
	 * 1 maps to "F"; every other index, including 0, maps to "C", matching the labels showWeather
	 * sets.
	 */
	public static String getTemperatureUnit(int index) {
		if (index == 1) {
			return temperatureUnits[0];
		} else {
			return temperatureUnits[1];
		}
	}

	/**
	 * Indexes past the end fall back to 0, so 3 gives 8 hours and 9 gives 1 hour.
	 */
	public static int getRefreshInterval(int index) {
		if (index >= refreshIntervalHours.length) {
			index = 0;
		}
		return refreshIntervalHours[index];
	}

	/**
	 * Valid codes are 1 to 8 and read weatherIconResIds at code minus one; any other code returns
	 * null. An id of 0 falls back to the built-in copy in DEFAULT_ICON_RES_IDS. Otherwise
	 * customIconFlags decides whether the id is read from the theme package or this app's
	 * resources.
	 */
	public Drawable getWeatherIcon(int weatherCode) {
		synchronized (weatherIconResIds) {
			Drawable d = null;
			if (weatherCode >= 1 && weatherCode <= weatherIconResIds.length) {
				if (weatherIconResIds[weatherCode - 1] == 0) {
					return getResources().getDrawable(DEFAULT_ICON_RES_IDS[weatherCode - 1]);
				}
				Resources res = customIconFlags[weatherCode - 1] == 1 ? themeResources
						: getResources();
				d = res
						.getDrawable(weatherIconResIds[weatherCode - 1]);
			} else {
				Resources res = customIconFlags[0] == 1 ? themeResources
						: getResources();
				d = null;
			}
			return d;
		}
	}

	/**
	 * Each child is measured with the parent's specs reduced by the background's horizontal
	 * padding in width and by 50 in height; the subtraction acts on the size part of each spec.
	 */
	@Override
	protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
		super.onMeasure(wMeasureSpec, hMeasureSpec);

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(wMeasureSpec
					- SuspendedContainer.backgroundPadding.left
					- SuspendedContainer.backgroundPadding.right, hMeasureSpec - 50);
		}
	}

	/**
	 * Records the cell size for CellView, lays each present status view over the full cell, and
	 * pins the turntable to a 70-unit square at the top-right; added after the weather layout, it
	 * draws above it.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top,int right, int bottom) {
		this.cellWidth = this.getWidth();
		this.cellHeight = this.getHeight();
		if (weatherLayout != null && weatherLayout.getVisibility() != View.GONE) {
			weatherLayout.layout(0, 0, right - left, bottom - top);
		}
		if (loadingView != null) {
			loadingView.layout(0, 0, right - left, bottom - top);
		}
		if (networkUnstableView != null) {
			networkUnstableView.layout(0, 0, right - left, bottom - top);
		}
		if (unLocateLayout != null) {
			unLocateLayout.layout(0, 0, right - left, bottom - top);
		}
		if (turntable != null) {
			turntable.layout((int) (right - left - SuspendedContainer
					.scaleMainHeight(70)), 0, right - left,
					(int) (SuspendedContainer.scaleMainHeight(70)));
		}
	}

	/**
	 * Three targets: the turntable starts a refresh unless one is running or the network is down,
	 * the no-location OK button opens a city picker, and the temperature opens weather settings.
	 * NEW_TASK is added because the view's context need not be an activity.
	 */
	@Override
	public void onClick(View view) {

		if (turntable == view) {
			if (!DeviceUtils.isNetworkAvailable(getContext())) {
				Toast.makeText(context2,
						R.string.weather_network_unstable,
						Toast.LENGTH_SHORT).show();
			} else if (!this.refreshing) {
				refreshing = true;
				turntable.startSpin();
				requestWeatherUpdate();
			}
		} else if (okButton == view) {
			StatisticsAgent.sendMessage(2,
					this, 21, -1);
			// UidUtils decides between the general and the China city picker.
			if(UidUtils.isUidAllowed(context2)){
				Intent intent = new Intent(getContext(), AddCityActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			}else{
				Intent intent = new Intent(getContext(), AddChinaCityActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			}
			
		} else if (currentTempView == view) {
			StatisticsAgent.sendMessage(2,
					this, 21, -1);
			// The settings screen opens after SuspendedContainer's delay, and a failure to start
			// it is logged instead of escaping the click.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						Intent intent = new Intent(getContext(),
								WeatherSettingActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent);
					} catch (Exception e) {
						LogUtil.logException("", e);
					}
				}
			}, SuspendedContainer.getDelayTime());
		}
	}

	/**
	 * Undoes what init set up: listener, weather service and connectivity receiver. It must run
	 * once per instance, since unregistering the same receiver twice throws. Nulling the views
	 * makes later showWeather calls return early.
	 */
	@Override
	public void release() {
		if (weatherManager != null) {
			weatherManager.removeListener(this);
		}
		if (weatherServiceIntent != null) {
			getContext().stopService(weatherServiceIntent);
			weatherServiceIntent = null;
		}
		this.context2.unregisterReceiver(connectivityReceiver);

		cityNameView = null;
		cityWeatherView = null;
		weatherIcon = null;
		weatherIconLayout = null;
		unitView = null;
		dayItems = null;

		weatherLayout = null;
		loadingView = null;
		currentTempLayout = null;
		turntable = null;
	}

	/**
	 * Settings events: 61 requests an update, 62 turns auto-refresh on only for code 1, 63 stores
	 * the unit and posts message 1 so the handler redraws with it, 64 stores the interval index.
	 * Other ids are ignored, and false is returned in every case.
	 */
	@Override
	public boolean handleMessage(Object obj, int eventId, int code, Object... objs) {
		switch (eventId) {

		case 61:
			requestWeatherUpdate();
			break;
		case 62:
			autoRefreshEnabled = (code == 1);
			break;
		case 63:
			temperatureUnit = code;
			handler.sendEmptyMessage(1);
			break;
		case 64:
			refreshIndex = code;
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public long getMessageHandlerId() {
		return 9L;
	}



	/**
	 * Resolves the current theme package, applies its colors, typeface and turntable bitmap, and
	 * maps each of the eight condition icons to an id in that package or, where the style names
	 * none, to the built-in drawable. It then redraws the shown icons from dayWeatherCodes; before
	 * any data those codes are 0, so getWeatherIcon returns null and the icons are cleared.
	 */
	public void applyTheme(Style style) {
		if (style == null) {
			return;
		}
		String pkName = ThemeManager.getInstance().resolveCurrentTheme(
				SuspendedService.getAppContext());

		Typeface typeface = SkinTypeface.getSkinTypeface();
		try {
			// If the theme package is not found, themeResources keeps its previous value, and
			// themed icon ids are looked up against it; a name that it lacks gives id 0, for which
			// getWeatherIcon uses the built-in icon.
			themeResources = context2.getPackageManager().getResourcesForApplication(pkName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		/** 地址 **/
		if (cityNameView != null) {
			cityNameView.setTextColor(style.cityTextColor);
			cityNameView.setTypeface(typeface);
		}
		/** 天气 **/
		if (cityWeatherView != null) {
			cityWeatherView.setTextColor(style.weatherTextColor);
			cityWeatherView.setTypeface(typeface);
		}
		/** 大气温 **/
		if (currentTempView != null) {
			currentTempView.setTextColor(style.tempTextColor);
			currentTempView.setTypeface(typeface);
			if (unitView != null) {
				unitView.setTextColor(style.tempTextColor);
				unitView.setTypeface(typeface);
			}
		}
		/** 播放图标 **/
		if (turntable != null) {
			ThemeScanner tsInstance = ThemeScanner
					.getInstance(SuspendedService.getAppContext());
			Drawable d = tsInstance.loadDrawable(pkName, style.backgroundImage);
			// Only a BitmapDrawable supplies the bitmap the turntable takes; other drawable types
			// leave its icon unchanged.
			if (d != null && d instanceof BitmapDrawable) {
				turntable.setIconBitmap(((BitmapDrawable) d).getBitmap());
			}
			turntable.requestLayout();

		}
		/** 天气图标 **/
		if (style.unknownIcon != null) {
			weatherIconResIds[0] = themeResources.getIdentifier(style.unknownIcon,
					"drawable", pkName);
			customIconFlags[0] = 1;
		} else {
			weatherIconResIds[0] = R.drawable.weather_unknow;
			customIconFlags[0] = 0;
		}
		if (style.clearIcon != null) {
			weatherIconResIds[1] = themeResources.getIdentifier(style.clearIcon,
					"drawable", pkName);
			customIconFlags[1] = 1;
		} else {
			weatherIconResIds[1] = R.drawable.weather_clear;
			customIconFlags[1] = 0;
		}
		if (style.mostlyCloudyIcon != null) {
			weatherIconResIds[2] = themeResources.getIdentifier(
					style.mostlyCloudyIcon, "drawable", pkName);
			customIconFlags[2] = 1;
		} else {
			weatherIconResIds[2] = R.drawable.weather_mostly_cloudy;
			customIconFlags[2] = 0;
		}
		if (style.cloudyIcon != null) {
			weatherIconResIds[3] = themeResources.getIdentifier(style.cloudyIcon,
					"drawable", pkName);
			customIconFlags[3] = 1;
		} else {
			weatherIconResIds[3] = R.drawable.weather_cloudy;
			customIconFlags[3] = 0;
		}
		if (style.snowIcon != null) {
			weatherIconResIds[4] = themeResources.getIdentifier(style.snowIcon, "drawable",
					pkName);
			customIconFlags[4] = 1;
		} else {
			weatherIconResIds[4] = R.drawable.weather_snow;
			customIconFlags[4] = 0;
		}
		if (style.fogIcon != null) {
			weatherIconResIds[5] = themeResources.getIdentifier(style.fogIcon, "drawable",
					pkName);
			customIconFlags[5] = 1;
		} else {
			weatherIconResIds[5] = R.drawable.weather_fog;
			customIconFlags[5] = 0;
		}
		if (style.rainIcon != null) {
			weatherIconResIds[6] = themeResources.getIdentifier(style.rainIcon,
					"drawable", pkName);
			customIconFlags[6] = 1;
		} else {
			weatherIconResIds[6] = R.drawable.weather_rain;
			customIconFlags[6] = 0;
		}
		if (style.thunderstormIcon != null) {
			weatherIconResIds[7] = themeResources.getIdentifier(
					style.thunderstormIcon, "drawable", pkName);
			customIconFlags[7] = 1;
		} else {
			weatherIconResIds[7] = R.drawable.weather_thunderstorm;
			customIconFlags[7] = 0;
		}
		/** day item style**/
		if(dayItems != null){
			int length = dayItems.length;
			// Slot 0 feeds both the large current icon and the first forecast cell.
			weatherIcon.setBackgroundDrawable(getWeatherIcon(dayWeatherCodes[0]));
			for(int i = 0; i < length; i++){
				if(dayItems[i] != null){
					
					dayItems[i].setTextColors(style.bottomTextColor, style.middleTextColor, style.topTextColor);
					/**给未来六日weather icon设置图标**/
					dayItems[i].setWeatherIcon(getWeatherIcon(dayWeatherCodes[i]));
					
					dayItems[i].setTextFont(typeface);
				}
			}
			
		}
		this.invalidate();
	}

    /**
     * Gives every forecast cell a top padding of 35 scaled units and lets it resize its contents;
     * an exception ends the loop without being reported.
     */
    private void updateDayItemPadding() {
        try {
            float separatorHeight = getOneItemViewPaddingTop();
            int childCount = dayItems.length;
            for (int i = 0; i < childCount; i++) {
                OneDayItem child = dayItems[i];
                if (child != null) {
                    child.setPadding(0, 0, 0, 0);
                    child.setPadding(0, (int) separatorHeight, 0, 0);
                    child.updateSizes();
                }
            }
        } catch (Exception e) {

        }
    }
	private float getOneItemViewPaddingTop() {
        return SuspendedContainer.scaleMainHeight(35);
    }


}
