/*
 * Opens the map screen from EHAM's details and checks its markers, its camera and its map type
 * buttons. The map comes from the SupportMapFragment through getMapAsync, and map[0] is read on
 * the next line, so the callback must run during that call. Markers are split by icon hue: hue 240
 * for the selected station and hue 0 for each neighbour.
 */
package nl.belnotro.aeroweather.activity;

import static nl.belnotro.aeroweather.activity.StationDetailsActivityTest.openDetails;
import static nl.belnotro.aeroweather.activity.StationDetailsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.belnotro.aeroweather.R;

@RunWith(RobolectricTestRunner.class)
public class StationMapFragmentActivityTest {

    @Test
    public void marksTheStationAndItsNeighboursAndSwitchesTheMapType() {
        StationDetailsActivity details = openDetails("EHAM");
        details.findViewById(R.id.station_details_map_button).performClick();
        StationMapFragmentActivity activity = Robolectric.buildActivity(StationMapFragmentActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        // A one-element array lets the lambda store the map, since a local captured by a lambda
        // must be effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);

        int blue = 0, others = 0;
        for (Marker marker : map[0].getMarkers()) {
            if (marker.getIcon().getHue() == 240f) {
                blue++;
                assertEquals("EHAM", marker.getTitle());
                View window = map[0].getInfoWindowAdapter().getInfoWindow(marker);
                assertEquals("EHAM", text(window, R.id.stationid));
                // In the info window the name is cut to its first 20 characters and followed by
                // three dots.
                assertEquals("Amsterdam Airport Sc...", text(window, R.id.station_name));
            } else {
                assertEquals(0f, marker.getIcon().getHue(), 0f);
                others++;
            }
        }
        assertEquals(1, blue);
        // The neighbours number one fewer than the stations getAllNearByStations returns for the
        // selected station with the argument 2.
        assertEquals(activity.selectedStation.getAllNearByStations(null, activity.selectedStation, 2D).size() - 1, others);
        // The camera is centred on EHAM's latitude.
        assertEquals(52.3086, map[0].getCameraTarget().latitude, 1e-9);

        activity.findViewById(R.id.map_satellite_button).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map[0].getMapType());
        activity.findViewById(R.id.map_map_button).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map[0].getMapType());
    }
}
