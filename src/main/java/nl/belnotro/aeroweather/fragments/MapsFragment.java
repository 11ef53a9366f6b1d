/*
 * Supplies the Google Maps support fragment as a subclass that adds no behaviour.
 */
package nl.belnotro.aeroweather.fragments;

import com.google.android.gms.maps.SupportMapFragment;

public class MapsFragment extends SupportMapFragment {

}
