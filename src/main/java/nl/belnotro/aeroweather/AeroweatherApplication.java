package nl.belnotro.aeroweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.preference.PreferenceManager;

import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.listeners.PushNotificationListener;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.utils.AppOpenManager;
import nl.belnotro.aeroweather.utils.CommonFunctions;

/**
 * Sets up what the screens read before the first one opens, and keeps the current group and
 * station and the screen that listens for push messages.
 */
public class AeroweatherApplication extends Application {

    /** Pro is a purchase; no purchase can be made in this build, so it stays unpaid. */
    private static boolean proPurchased = false;

    public boolean isTablet;
    private Group currentGroup;
    private Station currentStation;
    private PushNotificationListener pushNotificationListener;
    private AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        CommonFunctions.setContext(this);
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        new PreferenceLoader(this);
        appOpenManager = new AppOpenManager(this);
    }

    public static boolean isProFeatureEnabled() {
        return proPurchased;
    }

    public Group getCurrentGroup() {
        return currentGroup;
    }

    public Station getCurrentStation() {
        return currentStation;
    }

    public void setCurrentStation(Station station) {
        currentStation = station;
    }

    public PushNotificationListener getPushNotificationListener() {
        return pushNotificationListener;
    }

    public void setPushNotificationListener(PushNotificationListener listener) {
        pushNotificationListener = listener;
    }

    /** Shows a push message's title and message. */
    public static void showPushnotificationDialog(Activity activity, Bundle payload) {
        new AlertDialog.Builder(activity)
                .setTitle(payload.getString("title"))
                .setMessage(payload.getString("message"))
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
