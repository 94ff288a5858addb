/*
 * Reads the raw city file line by line on the calling thread. Matching lines are copied into the
 * caller's list as CityInfo entries with id, name and province. The two public methods differ only
 * in the filter they hand to read.
 */
package com.go.weather.search;

import android.content.Context;

import com.go.weather.model.CityInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

/**
 * Looks cities up in a raw city file (res/raw/go_city): one city a line, "province#city#cityId".
 */
public class SearchHelper {

	/**
	 * Replaces the contents of cities with the cities whose name holds text, ignoring case, in the
	 * file's order.
	 */
	public static void filterCities(Context context, String text, int rawId, List cities) {
		cities.clear();
		// A text that is empty after trimming leaves the list empty without opening the file.
		String wanted = text.trim().toLowerCase(Locale.ROOT);
		if (wanted.length() > 0) {
			read(context, rawId, null, wanted, cities);
		}
	}

	/**
	 * Replaces the contents of cities with the cities of province, in the file's order.
	 */
	public static void loadCities(Context context, String province, int rawId, List cities) {
		cities.clear();
		read(context, rawId, province, null, cities);
	}

	private static void read(Context context, int rawId, String province, String nameText, List cities) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(rawId), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// String.split drops trailing empty fields, so a line like "P#Name#" gives two
				// fields and is skipped.
				String[] fields = line.split("#");
				if (fields.length != 3) {
					continue;
				}
				// The province must match exactly, case included; the name is compared in lower
				// case, so "al" matches "Alpha".
				if ((province == null || province.equals(fields[0]))
						&& (nameText == null || fields[1].toLowerCase(Locale.ROOT).contains(nameText))) {
					cities.add(new CityInfo(fields[2], fields[1], fields[0], null, null, null));
				}
			}
		} catch (IOException e) {
			// On a read error, the cities found so far stay in the list.
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
