/*
 * Checks the temperature, distance, altitude, visibility and coordinate converters against the
 * unit preferences. Each setting is written as a string to the default SharedPreferences, and the
 * converters read it on each call, so switching the value between assertions switches the output.
 */
package nl.belnotro.aeroweather.parsing.converters;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.belnotro.aeroweather.utils.DistanceCalculator;

@RunWith(RobolectricTestRunner.class)
public class ConvertersTest {

    private SharedPreferences preferences;

    @Before
    public void setUp() {
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void choose(String key, String value) {
        // commit writes synchronously, so the next converter call already sees the new value.
        preferences.edit().putString(key, value).commit();
    }

    @Test
    public void temperatureIsGivenInTheChosenUnit() {
        choose("temperature_unit", "C");
        // The long overload puts a space before the degree entity and the String overload does
        // not; -3 °C is 26.6 °F, shown as 27.
        assertEquals("-3 &#176;C", TemperatureConverter.getCurrentMetricTemperatureValue(-3L));
        assertEquals("15&#176;C", TemperatureConverter.getCurrentMetricTemperatureValue("15"));
        choose("temperature_unit", "F");
        assertEquals("27 &#176;F", TemperatureConverter.getCurrentMetricTemperatureValue(-3L));
        assertEquals("59&#176;F", TemperatureConverter.getCurrentMetricTemperatureValue("15"));
        choose("temperature_unit", "CF");
        // "CF" gives Celsius followed by Fahrenheit in brackets: 20 °C is 68 °F.
        assertEquals("20&#176;C(68&#176;F)", TemperatureConverter.getCurrentMetricTemperatureValue(20L));
        assertEquals("15&#176;C(59&#176;F)", TemperatureConverter.getCurrentMetricTemperatureValue("15"));
        preferences.edit().putBoolean("show_original_station_units", true).commit();
        // Showing the station's own units overrides "CF" and gives Celsius alone.
        assertEquals("20 &#176;C", TemperatureConverter.getCurrentMetricTemperatureValue(20L));
    }

    @Test
    public void distancesAltitudesAndVisibilitiesAreGivenInTheChosenUnits() {
        // Amsterdam Schiphol to London Heathrow, as the station list measures it.
        double[] eham = {52.3086, 4.7639};
        double[] egll = {51.4775, -0.4614};
        String[] units = {"NM", "km", "mi"};
        // With a delta of 0 the results must be whole numbers: 200 NM, 371 km and 230 mi for the
        // same pair of points.
        double[] distances = {200, 371, 230};
        for (int i = 0; i < units.length; i++) {
            choose("distance_unit", units[i]);
            assertEquals(units[i], distances[i],
                    DistanceCalculator.calculateDistance(eham[0], eham[1], egll[0], egll[1]), 0);
        }
        choose("altitude_unit", "feet");
        assertEquals("1000 feet", DistanceConverter.getCurrentMetricAltitudeValue(1000));
        choose("altitude_unit", "meter");
        // 1000 feet is 304.8 m, shown as 305.
        assertEquals("305 meter", DistanceConverter.getCurrentMetricAltitudeValue(1000));

        choose("visibility_unit", "miles");
        assertEquals("5 miles", DistanceConverter.getCurrentMetricVisibility(5));
        choose("visibility_unit", "km");
        assertEquals("8 km", DistanceConverter.getCurrentMetricVisibility(5));
        // 5 miles is 8.05 km; the value form returns the same 8 as an integer, and in metres it is
        // 8046.
        assertEquals(8, DistanceConverter.getCurrentMetricVisibilityValue(5));
        choose("visibility_unit", "meter");
        assertEquals("8046 meter", DistanceConverter.getCurrentMetricVisibility(5));
    }

    @Test
    public void coordinatesAreGivenInTheChosenFormat() {
        // A negative longitude is shown as W; 0.375 degrees is 22.5 minutes, which is 22' 30".
        CoordinateConverter converter = new CoordinateConverter(52.375, -4.5);
        String[] units = {"DD", "DM", "DMS"};
        String[] expected = {"52.375° N 4.5° W", "52° 22.5' N 4° 30.0' W", "52° 22' 30\" N 4° 30' 0\" W"};
        for (int i = 0; i < units.length; i++) {
            choose("coordinates_unit", units[i]);
            assertEquals(units[i], expected[i],
                    converter.getFormattedLatitude() + " " + converter.getFormattedLongitude());
        }
    }
}
