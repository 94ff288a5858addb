package com.sytadex.go.toucher.weather;

/**
 * Converts temperatures between the two units of the weather settings: 1 is Fahrenheit, the unit
 * the weather server gives them in.
 */
public class TemperatureConverter {

	/**
	 * A temperature given in unit 1 (Fahrenheit) comes back in Celsius, one in Celsius comes back in
	 * Fahrenheit. -10000, the model's "no value", stays as it is.
	 */
	public static float convert(float temperature, int unit) {
		if (temperature == -10000) {
			return temperature;
		}
		if (unit == 1) {
			return (temperature - 32) * 5 / 9;
		}
		return temperature * 9 / 5 + 32;
	}
}
