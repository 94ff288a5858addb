/*
 * Stand-in for the weather server of com.go.weather (WeatherRequester, SearchTask, WeatherFetcher),
 * which can't be reached from here: two endpoints of LocalServer that compute their answers from the
 * request and from LocalServer.Data's cities and weather.
 *   GET /weather/forecast?cityId=&lang=&days=  the city's current weather and its next days
 *   GET /weather/search?keyword=&page=&lang=    cities whose name holds keyword, PAGE_SIZE a page
 *   GET /weather/search?lat=&lon=               cities nearest to the place first
 *   GET /weather/search?country=&state=         browse: the countries, a country's states, a state's cities
 * Temperatures are Fahrenheit, -10000 where the data has none; dates are UTC.
 */
package localserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

class WeatherEndpoints {
	static final int PAGE_SIZE = 10;

	/** The text of weather codes 1 to 8 in the languages that the server knows (else English). */
	private static final Map<String, String[]> DESCRIPTIONS = new LinkedHashMap<String, String[]>();
	static {
		DESCRIPTIONS.put("en", new String[] { "Unknown", "Clear", "Mostly cloudy", "Cloudy", "Snow", "Fog", "Rain",
				"Thunderstorm" });
		DESCRIPTIONS.put("zh", new String[] { "未知", "晴", "多云", "阴", "雪", "雾", "雨", "雷阵雨" });
	}

	static LocalServer.Endpoint forecast(final LocalServer.Data data) {
		return new LocalServer.Endpoint() {
			public void answer(LocalServer.Call call) throws Exception {
				String cityId = call.query.get("cityId");
				JSONObject city = findCity(data, cityId);
				JSONObject weather = cityId == null ? null : data.weather.get(cityId);
				if (city == null || weather == null) {
					call.reply(404, "unknown city " + cityId, false);
					return;
				}
				String lang = language(call.query.get("lang"));
				JSONArray days = weather.optJSONArray("days");
				int count = days == null ? 0 : days.length();
				if (call.query.get("days") != null) {
					count = Math.min(count, Integer.parseInt(call.query.get("days")));
				}
				Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				JSONObject today = count > 0 ? days.getJSONObject(0) : new JSONObject();
				JSONObject given = weather.optJSONObject("current");
				int code = given != null ? given.optInt("code", 1) : 1;
				JSONObject current = new JSONObject().put("code", code).put("desc", describe(code, lang))
						.put("temp", given != null ? given.optDouble("temp", -10000) : -10000)
						.put("high", today.optDouble("high", -10000)).put("low", today.optDouble("low", -10000));
				JSONArray forecasts = new JSONArray();
				Calendar day = (Calendar) now.clone();
				for (int i = 0; i < count; i++) {
					JSONObject d = days.getJSONObject(i);
					int dayCode = d.optInt("code", 1);
					forecasts.put(new JSONObject().put("date", format("yyyy/MM/dd", day, lang))
							.put("weekday", format("EEE", day, lang)).put("code", dayCode)
							.put("desc", describe(dayCode, lang)).put("high", d.optDouble("high", -10000))
							.put("low", d.optDouble("low", -10000)));
					day.add(Calendar.DAY_OF_MONTH, 1);
				}
				JSONObject reply = new JSONObject().put("cityId", cityId).put("cityName", city.optString("name"))
						.put("updateTime", format("yyyy/MM/dd HH:mm Z", now, lang)).put("current", current)
						.put("forecasts", forecasts);
				call.reply(200, reply.toString(), false);
			}
		};
	}

	static LocalServer.Endpoint search(final LocalServer.Data data) {
		return new LocalServer.Endpoint() {
			public void answer(LocalServer.Call call) throws Exception {
				Map<String, String> q = call.query;
				List<JSONObject> found = new ArrayList<JSONObject>();
				if (q.get("lat") != null && q.get("lon") != null) {
					final double lat = Double.parseDouble(q.get("lat"));
					final double lon = Double.parseDouble(q.get("lon"));
					found.addAll(data.cities);
					Collections.sort(found, new Comparator<JSONObject>() {
						public int compare(JSONObject a, JSONObject b) {
							return Double.compare(distance(a, lat, lon), distance(b, lat, lon));
						}
					});
				} else if (q.get("keyword") != null) {
					String keyword = q.get("keyword").trim().toLowerCase(Locale.ROOT);
					for (JSONObject city : data.cities) {
						if (keyword.length() > 0 && city.optString("name").toLowerCase(Locale.ROOT).contains(keyword)) {
							found.add(city);
						}
					}
				} else {
					browse(data, q.get("country"), q.get("state"), found);
				}
				int page = q.get("page") != null ? Integer.parseInt(q.get("page")) : 1;
				int from = q.get("page") != null ? Math.min((page - 1) * PAGE_SIZE, found.size()) : 0;
				int to = q.get("page") != null ? Math.min(from + PAGE_SIZE, found.size()) : found.size();
				JSONArray cities = new JSONArray();
				for (JSONObject city : found.subList(from, to)) {
					JSONObject entry = new JSONObject();
					for (String key : new String[] { "id", "name", "state", "country", "lat", "lon" }) {
						if (city.has(key)) {
							entry.put(key, city.get(key));
						}
					}
					cities.put(entry);
				}
				JSONObject reply = new JSONObject().put("page", page).put("more", to < found.size()).put("cities", cities);
				call.reply(200, reply.toString(), false);
			}
		};
	}

	/** The distinct countries, the distinct states of country, or the cities of country and state. */
	private static void browse(LocalServer.Data data, String country, String state, List<JSONObject> found)
			throws Exception {
		List<String> seen = new ArrayList<String>();
		for (JSONObject city : data.cities) {
			if (country == null) {
				if (!seen.contains(city.optString("country"))) {
					seen.add(city.optString("country"));
					found.add(new JSONObject().put("country", city.optString("country")));
				}
			} else if (country.equals(city.optString("country"))) {
				if (state == null) {
					if (!seen.contains(city.optString("state"))) {
						seen.add(city.optString("state"));
						found.add(new JSONObject().put("state", city.optString("state")).put("country", country));
					}
				} else if (state.equals(city.optString("state"))) {
					found.add(city);
				}
			}
		}
	}

	private static JSONObject findCity(LocalServer.Data data, String id) {
		for (JSONObject city : data.cities) {
			if (city.optString("id").equals(id)) {
				return city;
			}
		}
		return null;
	}

	private static double distance(JSONObject city, double lat, double lon) {
		double dLat = city.optDouble("lat") - lat;
		double dLon = city.optDouble("lon") - lon;
		return dLat * dLat + dLon * dLon;
	}

	private static String language(String lang) {
		String code = lang == null || lang.length() < 2 ? "en" : lang.substring(0, 2).toLowerCase(Locale.ROOT);
		return DESCRIPTIONS.containsKey(code) ? code : "en";
	}

	private static String describe(int code, String lang) {
		String[] texts = DESCRIPTIONS.get(lang);
		return code >= 1 && code <= texts.length ? texts[code - 1] : texts[0];
	}

	private static String format(String pattern, Calendar time, String lang) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, new Locale(lang));
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(time.getTime());
	}
}
