package nl.belnotro.aeroweather.parsing.time;

import java.util.Date;

/**
 * Provisional, on the branch of the entities only, so that CommonFunctions compiles there: issue 6
 * writes this class (joined with TimeConverter.convertToLocalTime); its version replaces this one.
 */
public class TimeCalculator {

    /** The wall time at offsetHours from UTC, read in the default zone; summertime 0 is none. */
    public static Date convertToLocalTime(Date utcTime, int summertime, double offsetHours) {
        return new Date(utcTime.getTime() + utcTime.getTimezoneOffset() * 60000L + (long) (offsetHours * 3600000));
    }
}
