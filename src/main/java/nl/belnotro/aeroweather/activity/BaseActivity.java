package nl.belnotro.aeroweather.activity;

import android.app.Activity;

/**
 * The superclass of the app's plain screens.
 */
public class BaseActivity extends Activity {
}
