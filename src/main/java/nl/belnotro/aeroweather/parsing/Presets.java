package nl.belnotro.aeroweather.parsing;

/**
 * The time settings TimeConverter works with: the time zone in hours, with the minutes after the
 * point ("1", "-5", "5.30"), and the daylight saving rule (1 to 22; any other value has none).
 */
public class Presets {
	public String timezone = "0";
	public int summertime;
}
