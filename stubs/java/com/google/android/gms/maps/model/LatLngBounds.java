// Plain stand-in for the Google Maps SDK class LatLngBounds: the caller only constructs its
// Builder.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    private LatLngBounds() {
    }

    public static final class Builder {
    }
}
