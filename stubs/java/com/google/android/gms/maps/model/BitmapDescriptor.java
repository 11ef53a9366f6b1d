// Plain stand-in for the Google Maps SDK class BitmapDescriptor: holds the hue of a default
// marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }
}
