/*
 * Checks WindParser and VisibilityParser output in each wind and visibility unit set in
 * preferences. The parsers write into the Metar passed to them as well as returning text, so the
 * tests check both the returned string and the Metar fields.
 */
package nl.belnotro.aeroweather.parsing.metar;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.belnotro.aeroweather.entity.Metar;

@RunWith(RobolectricTestRunner.class)
public class MetarParsersTest {

    private SharedPreferences preferences;

    @Before
    public void setUp() {
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void windIsGivenInTheChosenUnit() {
        String[] units = {"kts", "m/s", "km/h", "mph"};
        // 15 and 25 knots are 7.7 and 12.9 m/s, 27.8 and 46.3 km/h, and 17.3 and 28.8 mph, all
        // rounded to whole numbers.
        String[] speeds = {"15 kts", "8 m/s", "28 km/h", "17 mph"};
        String[] gusts = {"25 kts", "13 m/s", "46 km/h", "29 mph"};
        for (int i = 0; i < units.length; i++) {
            preferences.edit().putString("wind_unit", units[i]).commit();
            Metar metar = new Metar();
            String text = WindParser.parseWind("31015G25KT", metar, true, false);
            assertEquals(speeds[i], metar.WindSpeed);
            assertEquals(gusts[i], metar.WindGusts);
            // The text before " <br/>" holds the direction and the speed; what follows is not
            // checked.
            assertEquals(units[i], " 310 degrees (NW)  at " + speeds[i], text.substring(0, text.indexOf(" <br/>")));
        }
        // Metres per second are converted to knots, unless the station's own units are shown.
        preferences.edit().putString("wind_unit", "kts").commit();
        Metar metar = new Metar();
        // 6 m/s is 11.7 knots, shown as 12; the same Metar is reused for the next call.
        WindParser.parseWind("24006MPS", metar, true, false);
        assertEquals("12 kts", metar.WindSpeed);
        preferences.edit().putBoolean("show_original_station_units", true).commit();
        WindParser.parseWind("24006MPS", metar, true, false);
        assertEquals("6 m/s", metar.WindSpeed);

        // WS020/27045KT gives height 020 in hundreds of feet, then direction 270 and 45 knots.
        assertEquals(" at 2000 feet, 270 degrees at 45 knots ", WindParser.parseWindshear("WS020/27045KT"));
    }

    @Test
    public void visibilityIsGivenInTheChosenUnit() {
        String[] units = {"meter", "km", "miles"};
        String[] metres = {"0800 meter", "0.8 km", "0.5 miles"};
        String[] unlimited = {"10 km or more", "10 km or more", "6 miles or more"};
        String[] kilometres = {"9656 meter ", "9 km ", "6 miles "};
        String[] oneMile = {" 1609.34 meter ", " 1.61 km ", " 1.0 miles "};
        String[] sixteenthMile = {"100.58 m", "0.10 km", " 0.0625 miles "};
        String[] sixMilesOrMore = {"10 km or more", "10 km or more", "6 miles"};
        for (int i = 0; i < units.length; i++) {
            preferences.edit().putString("visibility_unit", units[i]).commit();
            Metar metar = new Metar();
            // In metres the original four-digit text is kept with its leading zero; 800 m is 0.497
            // miles, shown as 0.5.
            assertEquals(metres[i], VisibilityParser.parseVisibilty("0800", metar, true, false));
            assertEquals(unlimited[i], VisibilityParser.parseVisibilty("9999", metar, true, false));
            // 9999 is stored as 10000.
            assertEquals(10000, metar.Visibility);
            assertEquals(kilometres[i], VisibilityParser.parseVisibilty2("10KM", metar, false, ""));
            assertEquals(oneMile[i], VisibilityParser.parseVisibilty2("1SM", metar, false, ""));
            // 1/16 of a mile is 100.58 m.
            assertEquals(sixteenthMile[i], VisibilityParser.parseVisibilty2("1/16SM", metar, false, ""));
            VisibilityParser.parseVisibilty2("P6SM", metar, false, "");
            // P6SM is not returned here; it is read from VisibilityString, where metric units show
            // "10 km or more".
            assertEquals(sixMilesOrMore[i], metar.VisibilityString);
        }
    }
}
