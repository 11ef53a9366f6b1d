package nl.belnotro.aeroweather.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import nl.belnotro.aeroweather.R;

/**
 * The settings screen: the units, night mode and loading at start that PreferenceLoader reads.
 * The station list reloads whenever this screen closes.
 */
public class PreferencesScreenActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
