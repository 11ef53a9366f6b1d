package nl.belnotro.aeroweather.activity;

import android.app.Activity;
import android.os.Bundle;

import nl.belnotro.aeroweather.R;

/**
 * The help screen, opened from the overflow menu of the station list.
 */
public class Help extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
    }
}
