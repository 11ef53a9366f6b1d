package nl.belnotro.aeroweather.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * The device's position from the gps and network providers. The last known position is there
 * from the start; every new fix goes to the listener. Without the location permission the
 * listener is asked to get it, and restartService starts again once it is granted.
 */
public class MyLocation implements LocationListener {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    public boolean gps_enabled, network_enabled, netAvailable;
    public Location currentLocation;
    public double current_lat, current_long;

    private final Context context;
    private final OnLocationFoundListener listener;
    private final LocationManager locationManager;

    public MyLocation(Context context, OnLocationFoundListener listener) {
        this.context = context;
        this.listener = listener;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        start();
    }

    private void start() {
        gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        netAvailable = CommonFunctions.checkInternetConnection(context);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            listener.onLocationPermissionRequired();
            return;
        }
        Location last = getLastKnownLocation(context);
        if (last != null) setLocation(last);
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, 60000, 100, this);
            }
        }
    }

    /** Starts again, for instance once the permission is granted, and reports a known position. */
    public void restartService() {
        close();
        start();
        if (currentLocation != null) listener.onLocationFound(currentLocation);
    }

    public void close() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        setLocation(location);
        listener.onLocationFound(location);
    }

    private void setLocation(Location location) {
        currentLocation = location;
        current_lat = location.getLatitude();
        current_long = location.getLongitude();
    }

    /** The newest position that a provider knows, or null (also without the permission). */
    public static Location getLastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : PROVIDERS) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) return location;
            }
        } catch (SecurityException e) {
            // No location permission: no position.
        }
        return null;
    }
}
