package nl.belnotro.aeroweather.parsing.converters;

import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class TemperatureConverter {

	public static long celciusToFahrenheit(long value) {
		// The 9.0 literal keeps the arithmetic in floating point. For example, -3 gives 26.6,
		// which rounds to 27.
		return Math.round(value * 9.0 / 5.0 + 32);
	}
	
	/**
	 * Convert the digits into a string depending on the current unit settings and return that as a string.
	 * @param value
	 * @return A string with the valid unit representation of the current temperature setting
	 */ 
	public static String getCurrentMetricTemperatureValue(long value) {
		String temperatureUnit = PreferenceLoader.getInstance().getTemperatureUnit();

		// The value is labelled Celsius without conversion when the unit is "C" or original
		// station units are shown. An unknown unit string is appended as is.
		if (!"C".equals(temperatureUnit) && !PreferenceLoader.getInstance().showOriginalStationUnits()) {
			if ("F".equals(temperatureUnit)) {
				value = celciusToFahrenheit(value);
				// Units stay as HTML entities, unlike CoordinateConverter, which decodes the
				// degree sign with Html.fromHtml.
				temperatureUnit = "&#176;F";
			} else {
				if ("CF".equals(temperatureUnit)) {
					// "CF" returns early and has no space before the unit. For example, 20 becomes
					// "20&#176;C(68&#176;F)".
					return value + "&#176;C" + "(" + celciusToFahrenheit(value) + "&#176;F" + ")";
				} 
			}
		} else {
			temperatureUnit = "&#176;C";
		}

		String returnString = value + " " + temperatureUnit;

		return returnString;
	}

	/**
	 * Convert the string temperature into a string according to the current setting.
	 * @param value
	 * @return A string with the valid unit representation of the current temperature setting, or an empty string for an unknown unit
	 */ 
	public static String getCurrentMetricTemperatureValue(String value) {
		String returnString = "";
		String temperatureUnit = PreferenceLoader.getInstance().getTemperatureUnit();

		if ("C".equals(temperatureUnit)) {
			returnString = value + "&#176;C";
		} else {
			if ("F".equals(temperatureUnit)) {
				returnString = celciusToFahrenheit(Long.parseLong(value)) + "&#176;F";
			} else {
				if ("CF".equals(temperatureUnit)) {
					returnString = value + "&#176;C" + "(" + celciusToFahrenheit(Long.parseLong(value)) + "&#176;F"+ ")";
				} 
			}
		}
		return returnString;
	}

	public static float celciusToKelvin(float value) {
		return value + 273.15f;
	}

	public static float fahrenheitToCelcius(float value) {
		// For example, 212 gives 100.
		return 5 * (value - 32)/9;
	}

	public static float kelvinToCelcius(float value) {
		return value - 273.15f;
	}
}
