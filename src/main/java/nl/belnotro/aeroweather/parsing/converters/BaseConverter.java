package nl.belnotro.aeroweather.parsing.converters;

public class BaseConverter {

	/**
	 * Rounds half up to the given number of decimals: 22.456 with 2 gives 22.46.
	 */
	public static double roundDouble(double value, int decimals) {
		double factor = Math.pow(10, decimals);
		return Math.round(value * factor) / factor;
	}
}
