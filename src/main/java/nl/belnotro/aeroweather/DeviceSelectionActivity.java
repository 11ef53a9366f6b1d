package nl.belnotro.aeroweather;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import nl.belnotro.aeroweather.entity.Group;

/**
 * The start: tells the application whether this is a tablet and opens the station list of the
 * stored group.
 */
public class DeviceSelectionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        ((AeroweatherApplication) getApplication()).isTablet = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        startActivity(new Intent(this, Aeroweather.class).putExtra("groupid", new Group().getGroupWithId(0).id));
        finish();
    }
}
