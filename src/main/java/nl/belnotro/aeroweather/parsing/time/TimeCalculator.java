package nl.belnotro.aeroweather.parsing.time;

import java.util.Date;
import java.util.Locale;

import nl.belnotro.aeroweather.parsing.Presets;
import nl.belnotro.aeroweather.parsing.TimeConverter;

public class TimeCalculator {

	/**
	 * TimeConverter.convertToLocalTime for a time zone given in hours: an offset of 5.5 is the
	 * preset time zone "5.30".
	 */
	public static Date convertToLocalTime(Date utcTime, int summertime, double offset) {
		Presets preset = new Presets();
		double hours = Math.abs(offset);
		preset.timezone = (offset < 0 ? "-" : "") + (int) hours + "."
				+ String.format(Locale.US, "%02d", Math.round((hours - (int) hours) * 60));
		preset.summertime = summertime;
		return new TimeConverter().convertToLocalTime(utcTime, preset);
	}
}
