package nl.belnotro.aeroweather.listeners;

import android.os.Bundle;

/**
 * Told by the application when a push message arrives while a screen listens.
 */
public interface PushNotificationListener {

    void onNotificationReceived(Bundle payload);
}
