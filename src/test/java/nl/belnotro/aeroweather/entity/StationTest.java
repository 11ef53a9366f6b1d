/*
 * Checks station lookups by position, the nearby group built from the device location, and reading
 * the time of a fetched METAR page. The nearby search starts from EHAM as stored in group 1;
 * NearbyGroup uses the location Robolectric simulates for the location service. The time test
 * changes the default zone and locale and restores both in a finally block, so later tests keep
 * the JVM defaults.
 */
package nl.belnotro.aeroweather.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.belnotro.aeroweather.loaders.SearchParameter;

@RunWith(RobolectricTestRunner.class)
public class StationTest {

    @Test
    public void theNearbySearchFindsTheNeighboursAndNotTheFarOnes() {
        Station eham = new Group().getGroupWithId(1).getStations(null).get(0);
        // The search includes the start station itself, at distance 0.
        ArrayList<Station> nearby = eham.getAllNearByStations(null, eham, 2D);
        List<String> found = GroupTest.codes(nearby);
        assertTrue(found.containsAll(Arrays.asList("EHAM", "EHRD", "EBBR", "EDLV")));
        for (String far : Arrays.asList("EGLL", "LFPG", "KJFK", "KSFO")) {
            assertTrue(far, !found.contains(far));
        }
        assertEquals(0, nearby.get(found.indexOf("EHAM")).distance, 0.001);
        // EHRD is about 46 away, within 2, in the distance unit in force.
        assertEquals(46, nearby.get(found.indexOf("EHRD")).distance, 2);
        assertEquals("Netherlands", Country.getCountryName(eham.Country));
    }

    @Test
    public void theNearbyGroupListsTheStationsAroundTheDeviceNearestFirst() {
        NearbyGroup group = new NearbyGroup(RuntimeEnvironment.getApplication());
        // The nearby group has id -1 and lists nothing until a location is known.
        assertEquals(-1, group.id);
        assertTrue(group.getStations(null).isEmpty());

        Location location = new Location("gps");
        location.setLatitude(40.70);
        location.setLongitude(-73.90);
        // The simulated fix is near New York, so the expected list holds only US stations.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        StationWeather sw = new StationWeather();
        sw.StationCode = "KLGA";
        sw.MetarRawString = "KLGA 121251Z 31008KT 10SM FEW250 18/06 A3012";
        // Only KLGA gets stored weather, so it carries its METAR and KJFK shows "--".
        sw.saveWeather();
        ArrayList<Station> stations = group.getStations(null);
        // Nearest first, counting only stations the search finds.
        assertEquals(Arrays.asList("KLGA", "KJFK", "KTEB", "KEWR", "KFRG", "KHPN", "KISP", "KBDR", "KPHL"), GroupTest.codes(stations));
        assertEquals(sw.MetarRawString, stations.get(0).currentMetar.MetarRawString);
        assertEquals("--", stations.get(1).currentMetar.MetarRawString);
    }

    @Test
    public void theTimeOfAPageIsReadAsUtcWithEnglishMonthsWhateverTheDevice() {
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        // A non-UTC zone and a German locale show that reading "12 Oct 2024 UTC" does not depend
        // on the device defaults.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
        Locale.setDefault(Locale.GERMANY);
        try {
            Station eham = new Station();
            eham.Code = "EHAM";
            new StationWeatherCollection().parseStationWeathers("<H2>Latest METARs</H2>METARs form 1256 12 Oct 2024 UTC<BR>\n"
                    + "<!-- Data starts here --><code>EHAM 121255Z 24014KT 9999 FEW025 12/06 Q1018</code><br/><!-- Data ends here -->",
                    null, new SearchParameter("EHAM", new ArrayList<Station>(Arrays.asList(eham)), true));
            // 1728737760000 ms is 2024-10-12 12:56 UTC, the page's "1256 12 Oct 2024".
            assertEquals(new Date(1728737760000L), eham.currentMetar.LoadedTime);
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }
}
