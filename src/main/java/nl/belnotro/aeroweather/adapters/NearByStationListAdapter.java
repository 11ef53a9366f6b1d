/*
 * List rows for the nearby stations, built on the list the caller passes in. The constructor marks
 * each station already in the group by setting its isSelected flag. getView shows that flag as a
 * checkbox image and shows each station's distance from CommonFunctions.selectedStation, which
 * must therefore be set while the list is shown.
 */
package nl.belnotro.aeroweather.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.parsing.converters.DistanceConverter;
import nl.belnotro.aeroweather.utils.CommonFunctions;

/**
 * The rows of the nearby stations of CommonFunctions.selectedStation: tick image, code, name and
 * distance in the distance unit of the settings. It keeps (and sorts) the very list it is given.
 * Stations already in the group come ticked.
 */
public class NearByStationListAdapter extends ArrayAdapter<Station> {

    /**
     * Row layout, inflated only when no recycled row is offered.
     */
    private final int resource;

    public NearByStationListAdapter(Context context, int resource, ArrayList<Station> stations, int groupId) {
        super(context, resource, stations);
        this.resource = resource;
        StationWeather stationWeather = new StationWeather();
        for (Station station : stations) {
            // One lookup per station. The flag is set on the shared station objects and is only
            // ever turned on here, never off.
            if (stationWeather.isStationAlreadyAdded(station.PrimaryKey, groupId)) {
                station.isSelected = true;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Station station = getItem(position);
        Station selectedStation = CommonFunctions.selectedStation;
        // The distance is measured from the selected station to this row's station on every bind.
        double distance = DistanceConverter.calculateDistance(selectedStation.Latitude, selectedStation.Longitude,
                station.Latitude, station.Longitude);
        ((ImageView) row.findViewById(R.id.station_selectImage)).setImageResource(
                station.isSelected ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
        ((TextView) row.findViewById(R.id.nearby_station_code_text)).setText(station.Code);
        ((TextView) row.findViewById(R.id.nearby_station_name_text)).setText(station.Name);
        ((TextView) row.findViewById(R.id.nearby_station_distance_text)).setText(
                (long) distance + " " + PreferenceLoader.getInstance().getDistanceUnit());
        // The cast truncates, so 12.9 is shown as "12" followed by the unit from the settings.
        return row;
    }
}
