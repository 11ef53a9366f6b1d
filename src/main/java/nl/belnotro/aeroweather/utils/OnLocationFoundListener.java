package nl.belnotro.aeroweather.utils;

import android.location.Location;

/**
 * Told by MyLocation when a position is found, or when the location permission is missing.
 */
public interface OnLocationFoundListener {

    void onLocationFound(Location location);

    void onLocationPermissionRequired();
}
