/*
 * Adapts a caller-owned list of stations for the drag-and-drop list. onDrop and onRemove change
 * that same list, so the holder of the list, or getStationList, sees the new order.
 */
package nl.belnotro.aeroweather.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nl.belnotro.aeroweather.entity.Station;

/**
 * Shows stations by name in the given row layout, for reordering: a drop moves a station, a
 * removal takes it out of the list.
 */
public class DragNDropAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int layout;
    private final int textViewId;
    private final ArrayList<Station> stations;

    /**
     * Only the first entry of each array is used.
     */
    public DragNDropAdapter(Context context, int[] rowLayouts, int[] textViewIds, ArrayList<Station> stations) {
        inflater = LayoutInflater.from(context);
        layout = rowLayouts[0];
        textViewId = textViewIds[0];
        this.stations = stations;
    }

    public void onDrop(int from, int to) {
        // Removes first and then inserts at the target. So moving 0 to 2 in [A, B, C, D] gives [B,
        // C, D] and then [B, C, A, D].
        stations.add(to, stations.remove(from));
    }

    public void onRemove(int which) {
        // Later stations shift down by one.
        stations.remove(which);
    }

    public ArrayList<Station> getStationList() {
        return stations;
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Station getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a station's id changes when it moves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its views and only gets new text.
        View row = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        ((TextView) row.findViewById(textViewId)).setText(getItem(position).Name);
        return row;
    }
}
