/*
 * Checks TimeConverter and TimeCalculator: shifting a UTC time by a station's hour offset,
 * including half hours, and computing sunrise and sunset. Both helpers build their expected values
 * so they are easy to read in the assertions.
 */
package nl.belnotro.aeroweather.parsing;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

import nl.belnotro.aeroweather.parsing.time.TimeCalculator;

public class TimeConverterTest {

    /**
     * clear() zeroes every field first, so seconds and milliseconds do not come from the current
     * time; months are zero-based, hence the Calendar constants.
     */
    private static Date utc(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTime();
    }

    private static String clock(Date date) {
        // Uses the deprecated getters, which read in the JVM default zone; minutes are not
        // zero-padded, so 13:00 prints as "13:0".
        return date.getHours() + ":" + date.getMinutes();
    }

    @Test
    public void localTimeIsTheUtcTimePlusTheStationsOffset() {
        Date noon = utc(2024, Calendar.JANUARY, 17, 12, 0);
        assertEquals("13:0", clock(TimeCalculator.convertToLocalTime(noon, 0, 1)));
        // A fractional offset adds whole minutes: 5.5 is +5:30 and -3.5 is -3:30.
        assertEquals("17:30", clock(TimeCalculator.convertToLocalTime(noon, 0, 5.5)));
        assertEquals("8:30", clock(TimeCalculator.convertToLocalTime(noon, 0, -3.5)));
        Presets preset = new Presets();
        preset.timezone = "5.30";
        // The preset text "5.30" is read as 5 hours 30 minutes, giving the same 17:30 as the 5.5
        // offset.
        assertEquals("17:30", new TimeConverter().convertUTCtoLocal("12:00", preset));
    }

    @Test
    public void sunriseAndSunsetAreGivenInUtc() {
        TimeConverter converter = new TimeConverter();
        Date midsummer = utc(2024, Calendar.JUNE, 21, 12, 0);
        // Amsterdam Schiphol: the sun rises at 05:18 and sets at 22:06 local summer time.
        assertEquals("3:18", converter.calculateSunrise(midsummer, 52.3086, 4.7639, true));
        // The results are UTC: local summer time is UTC+2, so 05:18 and 22:06 become 3:18 and
        // 20:6.
        assertEquals("20:6", converter.calculateSunrise(midsummer, 52.3086, 4.7639, false));
        // Svalbard has the midnight sun.
        assertEquals("0", converter.calculateSunrise(midsummer, 78.2461, 15.4656, true));
    }
}
