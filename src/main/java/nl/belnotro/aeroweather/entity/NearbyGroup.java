package nl.belnotro.aeroweather.entity;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.parsing.converters.DistanceConverter;
import nl.belnotro.aeroweather.utils.CommonFunctions;
import nl.belnotro.aeroweather.utils.MyLocation;

/**
 * The group of the stations around the device (id -1). While the device's position is not
 * known it has no stations.
 */
public class NearbyGroup extends Group {

    private final Context context;

    public NearbyGroup(Context context) {
        id = -1;
        name = context.getString(R.string.nearby_group_name);
        this.context = context;
    }

    /**
     * The stations within CommonFunctions.getNearByStationRadius() km of the device, nearest
     * first, each with its distance in km and its stored weather.
     */
    @Override
    public ArrayList<Station> getStations(Context context) {
        ArrayList<Station> stations = new ArrayList<Station>();
        Location location = MyLocation.getLastKnownLocation(this.context);
        if (location == null) return stations;
        for (Station station : StationDatabase.query(STATIONS_WITH_WEATHER, Group::readStations)) {
            station.distance = DistanceConverter.calculateDistance(location.getLatitude(), location.getLongitude(),
                    station.Latitude, station.Longitude, DistanceConverter.KILOMETERS);
            if (station.distance <= CommonFunctions.getNearByStationRadius()) stations.add(station);
        }
        Collections.sort(stations, (lhs, rhs) -> Double.compare(lhs.distance, rhs.distance));
        return stations;
    }
}
