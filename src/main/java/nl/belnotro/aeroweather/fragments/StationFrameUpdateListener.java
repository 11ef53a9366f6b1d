package nl.belnotro.aeroweather.fragments;

import java.util.ArrayList;

import nl.belnotro.aeroweather.entity.Station;

/**
 * Implemented by the activity that hosts OrderStationListFragment, to receive the new order.
 */
public interface StationFrameUpdateListener {

    void onOrderChanged(ArrayList<Station> stations);
}
