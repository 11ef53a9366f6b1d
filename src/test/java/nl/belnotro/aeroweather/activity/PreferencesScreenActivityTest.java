/*
 * Checks that the preference screen edits the same stored values that PreferenceLoader and
 * AppSettings read. units joins nine loader readings into one string so that all the defaults are
 * compared in one assertion. The test then finds each expected key on the screen, changes wind
 * unit and night mode through the preference objects, and reads them back through the singletons.
 */
package nl.belnotro.aeroweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.belnotro.aeroweather.loaders.AppSettings;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

@RunWith(RobolectricTestRunner.class)
public class PreferencesScreenActivityTest {

    private static String units(PreferenceLoader loader) {
        // The order is visibility, wind, temperature, distance, altitude, coordinates, the
        // show-original-units flag, night mode and load-on-startup.
        return loader.getVisibilityUnit() + " " + loader.getWindUnit() + " " + loader.getTemperatureUnit() + " "
                + loader.getDistanceUnit() + " " + loader.getAltitudeUnit() + " " + loader.getCoordinatesUnit() + " "
                + loader.showOriginalStationUnits() + " " + loader.isNightMode() + " " + loader.loadDataOnStartup();
    }

    @Test
    public void theSettingsShownAreTheOnesThePreferenceLoaderReads() {
        // The defaults of the screen, which the application sets at start.
        assertEquals("meter kts C NM feet DD false false true", units(PreferenceLoader.getInstance()));

        PreferencesScreenActivity screen = Robolectric.buildActivity(PreferencesScreenActivity.class).setup().get();
        for (String key : new String[] {"visibility_unit", "temperature_unit", "distance_unit", "altitude_unit",
                "coordinates_unit", "show_original_station_units", "load_data_on_startup", "weather_server"}) {
            assertNotNull(key, screen.findPreference(key));
        }
        ((ListPreference) screen.findPreference("wind_unit")).setValue("m/s");
        ((CheckBoxPreference) screen.findPreference("night_mode")).setChecked(true);

        assertEquals("m/s", PreferenceLoader.getInstance().getWindUnit());
        assertTrue(AppSettings.getInstance().isNightMode());
        // Changing other settings leaves the premium flag false.
        assertFalse(PreferenceLoader.getInstance().isPremiumModeEnabled());
    }
}
