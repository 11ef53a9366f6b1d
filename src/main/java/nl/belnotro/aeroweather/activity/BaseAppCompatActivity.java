package nl.belnotro.aeroweather.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The superclass of the app's AppCompat screens.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
}
