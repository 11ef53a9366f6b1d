/*
 * Gives DragNDropAdapter's reorder and list access the names the reorder screens call.
 */
package nl.belnotro.aeroweather.adapters;

import android.content.Context;

import java.util.ArrayList;

import nl.belnotro.aeroweather.entity.Station;

/**
 * The reorder screens' name for DragNDropAdapter.
 */
public class StationOrderAdapter extends DragNDropAdapter {

    public StationOrderAdapter(Context context, int[] rowLayouts, int[] textViewIds, ArrayList<Station> stations) {
        super(context, rowLayouts, textViewIds, stations);
    }

    /**
     * Same move as a drop, on the shared list.
     */
    public void moveItem(int from, int to) {
        onDrop(from, to);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Station> getItems() {
        return getStationList();
    }
}
