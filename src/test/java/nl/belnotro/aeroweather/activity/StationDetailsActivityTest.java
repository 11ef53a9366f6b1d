/*
 * Tests the station details screen on reports fetched from the WeatherServerStandIn server, and
 * provides openDetails and text to the other screen tests. openDetails finds the station in group
 * 1, sets it as the application's current station and in the static fields of CommonFunctions,
 * then starts the screen with code, group and group id extras. The test loads METAR and TAF for
 * EHAM with the loader tasks, lets the main looper deliver their results, stops the server, then
 * checks raw and decoded text and the map button.
 */
package nl.belnotro.aeroweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.WeatherServerStandIn;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.loaders.SearchParameter;
import nl.belnotro.aeroweather.utils.CommonFunctions;
import nl.belnotro.aeroweather.utils.TaskType;
import nl.belnotro.android.notams.loaders.MetarLoaderTask;
import nl.belnotro.android.notams.loaders.TafLoaderTask;

@RunWith(RobolectricTestRunner.class)
public class StationDetailsActivityTest {

    /** Opens the details of a station of group 1 the way Aeroweather.onStationWeatherView does. */
    static StationDetailsActivity openDetails(String code) {
        Group group = new Group().getGroupWithId(1);
        for (Station station : group.getStations(null)) {
            // If the code is not in group 1, none of the three is set, and the screen starts with
            // whatever those shared fields held before.
            if (station.Code.equals(code)) {
                ((AeroweatherApplication) RuntimeEnvironment.getApplication()).setCurrentStation(station);
                CommonFunctions.SelectedStationWeather = station.currentMetar;
                CommonFunctions.selectedStation = station;
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationDetailsActivity.class)
                .putExtra("stationcode", code).putExtra("group", group).putExtra("groupid", group.id);
        return Robolectric.buildActivity(StationDetailsActivity.class, intent).setup().get();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredReportsDecodedAndLeadsOnToTheMap() throws Exception {
        // A refresh against the stand-in stores the reports as the server sends them.
        WeatherServerStandIn server = new WeatherServerStandIn(RuntimeEnvironment.getApplication());
        ArrayList<Station> stations = new Group().getGroupWithId(1).getStations(null);
        // get with a 20 second timeout blocks until the background load ends, and throws
        // TimeoutException if it has not ended by then.
        new MetarLoaderTask(new SearchParameter("EHAM", stations, true), RuntimeEnvironment.getApplication())
                .execute(TaskType.REFRESH_WEATHER_TASK).get(20, TimeUnit.SECONDS);
        new TafLoaderTask(new SearchParameter("EHAM", stations, false)).execute(TaskType.REFRESH_WEATHER_TASK).get(20, TimeUnit.SECONDS);
        // Idling runs whatever the tasks posted back to the main thread, before the server is
        // stopped.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        StationDetailsActivity details = openDetails("EHAM");
        View screen = details.getWindow().getDecorView();
        assertEquals("EHAM", text(screen, R.id.station_details_code));
        assertEquals("Amsterdam Airport Schiphol", text(screen, R.id.station_details_name));
        assertEquals("Netherlands", text(screen, R.id.station_details_country));
        assertEquals("VFR", text(screen, R.id.station_details_flight_rules));
        // The raw METAR shows exactly the text the server sent.
        assertEquals("EHAM 171225Z 24014KT 210V270 9999 FEW025 SCT040 12/06 Q1018 NOSIG", text(screen, R.id.station_details_metar_raw));
        assertTrue(text(screen, R.id.station_details_taf_raw).endsWith("\nTEMPO 1800/1806 5000 -RA BKN012 \nBECMG 1806/1809 25015G25KT"));
        String metar = text(screen, R.id.station_details_metar_decoded);
        // The report has no weather group, so the decoded text has no Weather line, while 24014KT
        // with 210V270 decodes to 240 degrees, 14 knots and the variable range.
        assertTrue(metar, !metar.contains("Weather:") && metar.startsWith(
                "Wind:  240 degrees (WSW) 14 knots (~16.0 MPH) \n variable between 210 and 270 degrees \nVisibility:  6 or more miles"));
        String taf = text(screen, R.id.station_details_taf_decoded);
        assertTrue(taf, taf.startsWith("Forecast:"));
        assertTrue(taf, taf.contains("\nBECOMING  \nWind:  200 degrees (SSW) 8 knots"));
        assertTrue(taf, taf.contains("\nWeather:  light rain  \nClouds:  broken clouds at 1200 feet"));

        ((AeroweatherApplication) details.getApplication()).setCurrentStation(null);
        details.findViewById(R.id.station_details_map_button).performClick();
        Intent map = shadowOf(details).getNextStartedActivity();
        assertEquals(StationMapFragmentActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("EHAM", ((AeroweatherApplication) details.getApplication()).getCurrentStation().Code);
    }
}
