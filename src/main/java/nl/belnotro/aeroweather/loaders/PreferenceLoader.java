package nl.belnotro.aeroweather.loaders;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the settings of the settings screen (res/xml/preferences.xml) from the default shared
 * preferences, at each call, so a change takes effect at once. The loader made last is the one
 * getInstance() gives: the application makes one with its own context at start.
 */
public class PreferenceLoader {

    private static PreferenceLoader instance;

    private final Context context;

    public PreferenceLoader(Context context) {
        this.context = context.getApplicationContext();
        instance = this;
    }

    public static PreferenceLoader getInstance() {
        return instance;
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** "meter", "km" or "miles". */
    public String getVisibilityUnit() {
        return getPreferences().getString("visibility_unit", "meter");
    }

    /** "kts", "m/s", "km/h" or "mph". */
    public String getWindUnit() {
        return getPreferences().getString("wind_unit", "kts");
    }

    /** "C", "F" or "CF" (both). */
    public String getTemperatureUnit() {
        return getPreferences().getString("temperature_unit", "C");
    }

    /** "NM", "km" or "mi". */
    public String getDistanceUnit() {
        return getPreferences().getString("distance_unit", "NM");
    }

    /** "feet" or "meter". */
    public String getAltitudeUnit() {
        return getPreferences().getString("altitude_unit", "feet");
    }

    /** "DD", "DM" or "DMS". */
    public String getCoordinatesUnit() {
        return getPreferences().getString("coordinates_unit", "DD");
    }

    public boolean showOriginalStationUnits() {
        return getPreferences().getBoolean("show_original_station_units", false);
    }

    public boolean isNightMode() {
        return getPreferences().getBoolean("night_mode", false);
    }

    public boolean loadDataOnStartup() {
        return getPreferences().getBoolean("load_data_on_startup", true);
    }

    /** The weather server's address; its paths /source1 and /source2 are its two sources. */
    public String getWeatherServer() {
        return getPreferences().getString("weather_server", "http://localhost:8765");
    }

    /** Premium is a purchase that this app does not sell: it is never on. */
    public boolean isPremiumModeEnabled() {
        return false;
    }
}
