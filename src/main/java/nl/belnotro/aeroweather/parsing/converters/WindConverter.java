package nl.belnotro.aeroweather.parsing.converters;

import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class WindConverter {

	/**
	 * Converts a wind speed in knots to the unit chosen in the settings, rounded, followed by the
	 * unit: 12 knots gives "12 kts", "6 m/s", "22 km/h" or "14 mph".
	 */
	public static String getCurrentMetricWindValue(int value) {
		String windUnit = PreferenceLoader.getInstance().getWindUnit();
		long converted = value;

		if ("m/s".equals(windUnit)) {
			converted = Math.round(value * 0.514444);
		} else if ("km/h".equals(windUnit)) {
			converted = Math.round(value * 1.852);
		} else if ("mph".equals(windUnit)) {
			converted = Math.round(value * 1.150779);
		}
		return converted + " " + windUnit;
	}
}
