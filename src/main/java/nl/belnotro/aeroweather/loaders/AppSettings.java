package nl.belnotro.aeroweather.loaders;

import android.content.Context;

/**
 * The settings under the name the reorder screens use: AppSettings.getInstance() is
 * PreferenceLoader.getInstance().
 */
public class AppSettings extends PreferenceLoader {

    public AppSettings(Context context) {
        super(context);
    }
}
