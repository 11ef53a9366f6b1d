package nl.belnotro.aeroweather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import nl.belnotro.aeroweather.listeners.PushNotificationListener;

/**
 * Receives push messages (the broadcast that Manifest.permission.C2D_MESSAGE belongs to): a
 * screen that listens gets the message, otherwise the station list opens with it as "PAYLOAD".
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationListener listener = ((AeroweatherApplication) context.getApplicationContext()).getPushNotificationListener();
        if (listener != null) {
            listener.onNotificationReceived(intent.getExtras());
        } else {
            context.startActivity(new Intent(context, Aeroweather.class)
                    .putExtra("PAYLOAD", intent.getExtras())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
