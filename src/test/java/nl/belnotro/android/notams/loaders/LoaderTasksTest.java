/*
 * Runs MetarLoaderTask and TafLoaderTask against the local weather server that each test starts
 * and stops, and records every listener call in order. The first test refreshes group 1, checks
 * the reports that were filled in and stored, then stops the server and loads the same reports
 * from storage. The second test lists the stations near a simulated device location together with
 * their reports. Each task is run to completion, and the main looper is then drained so the
 * listener calls are finished before any assertion.
 */
package nl.belnotro.android.notams.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import nl.belnotro.aeroweather.WeatherServerStandIn;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.NearbyGroup;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.enums.Enums;
import nl.belnotro.aeroweather.listeners.LoadCompleteListener;
import nl.belnotro.aeroweather.loaders.SearchParameter;
import nl.belnotro.aeroweather.utils.MyLocation;
import nl.belnotro.aeroweather.utils.OnLocationFoundListener;
import nl.belnotro.aeroweather.utils.TaskType;

/** The loader tasks against the weather server stand-in, which each test starts on a free port. */
@RunWith(RobolectricTestRunner.class)
public class LoaderTasksTest {

    /**
     * A new test instance, and so a new recorder, is made for each test method.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    private WeatherServerStandIn server;

    @Before
    public void startServer() throws Exception {
        server = new WeatherServerStandIn(app);
    }

    @After
    public void stopServer() throws Exception {
        // The first test also calls this itself, before the @After call.
        server.stop();
    }

    /** What Aeroweather hears. */
    static class Recorder implements LoadCompleteListener {
        /**
         * A synchronized list, so an add from the task's worker thread and one from the main
         * thread never interleave.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Holds the list last passed to onMetarLoadComplete; the tests use assertSame to check it
         * is the caller's own list.
         */
        ArrayList<Station> stations;

        public void onMetarLoaded(Enums.WeatherSource source) { calls.add("metarLoaded"); }
        public void onMetarLoadedDemo(ArrayList<Station> list, Enums.WeatherSource source) { calls.add("metarLoadedDemo"); }
        public void onMetarLoadComplete(ArrayList<Station> list, TaskType taskType) { stations = list; calls.add("complete " + taskType); }
        public void onTafLoadComplete(ArrayList<Station> list, TaskType taskType) { calls.add("tafComplete"); }
        public void onStationFound(Station station) { calls.add("found"); }
        public void onStationMetarLoaded(Station station) { calls.add("metar " + station.Code); }
        public void onStationTafLoaded(Station station) { calls.add("taf " + station.Code); }
        public void onTafLoaded(Enums.WeatherSource source) { calls.add("tafLoaded " + source); }
    }

    private void run(AsyncTask<TaskType, ?, ?> task, TaskType taskType) throws Exception {
        // get waits up to 20 seconds for the background work; the later callbacks are posted to
        // the main looper, and idling it runs them.
        task.execute(taskType).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> weather(List<Station> stations) {
        // One line per station: code, trimmed METAR, previous METARs, then trimmed TAF.
        return stations.stream().map(s -> s.Code + " | " + s.currentMetar.MetarRawString.trim() + " | "
                + s.currentMetar.metarRawStringPrevious + " | " + s.taf.rawString.trim()).collect(Collectors.toList());
    }

    @Test
    public void aRefreshFillsAndStoresTheReportsWhichLoadLaterWithoutTheServer() throws Exception {
        // As Aeroweather.onStationReferesh starts them.
        Group group = new Group().getGroupWithId(1);
        ArrayList<Station> stations = group.getStations(null);
        String codes = "EHAM,EHRD,EBBR,EHLE,EHKD,KJFK";
        // Only the METAR task is given the application context.
        MetarLoaderTask metarTask = new MetarLoaderTask(new SearchParameter(codes, stations, true), app);
        metarTask.setLoadCompleteListener(recorder);
        TafLoaderTask tafTask = new TafLoaderTask(new SearchParameter(codes, stations, false));
        tafTask.setLoadCompleteListener(recorder);
        run(metarTask, TaskType.REFRESH_WEATHER_TASK);
        run(tafTask, TaskType.REFRESH_WEATHER_TASK);

        assertSame(stations, recorder.stations);
        // Per-station METAR calls come for four stations, then the completion; TAF calls come for
        // EHLE and EHKD only, followed by tafLoaded for SOURCE2.
        assertEquals("[metar EHAM, metar EHRD, metar EBBR, metar KJFK, complete REFRESH_WEATHER_TASK, taf EHLE, taf EHKD,"
                + " tafLoaded SOURCE2]", recorder.calls.toString());
        List<String> loaded = weather(stations);
        // Source 1 with the earlier METARs, the source 2 fallback, and a station neither source has.
        assertEquals("EHAM | EHAM 171225Z 24014KT 210V270 9999 FEW025 SCT040 12/06 Q1018 NOSIG"
                + " | EHAM 171155Z 23013KT 9999 SCT030 11/06 Q1018 NOSIG\n\nEHAM 171125Z 23012KT 9999 SCT028 BKN045 11/07 Q1019 NOSIG"
                + " | EHAM 171100Z 1712/1818 23012KT 9999 SCT030 BECMG 1716/1719 20008KT TEMPO 1800/1806 5000 -RA BKN012"
                + " BECMG 1806/1809 25015G25KT", loaded.get(0));
        // EHLE has no earlier METARs, so its previous field is empty.
        assertEquals("EHLE | EHLE 171225Z 24013KT 9999 FEW025 SCT038 11/06 Q1018 NOSIG | "
                + " | EHLE 171100Z 1712/1721 24012KT 9999 SCT030 BECMG 1716/1718 22007KT", loaded.get(3));
        // Neither source has EHKD, so it keeps "--" and an empty previous field.
        assertEquals("EHKD | -- |  | --", loaded.get(4));
        // A fresh read of the group gives the same lines, so the refresh stored what it loaded.
        assertEquals(loaded, weather(group.getStations(null)));

        // Without the server a refresh keeps the stored reports, and the stored load needs none.
        stopServer();
        // This refresh runs with the server stopped; the later load still gives the first
        // refresh's lines, so these stored reports were kept.
        run(new MetarLoaderTask(new SearchParameter(codes, group.getStations(null), true), app), TaskType.REFRESH_WEATHER_TASK);
        ArrayList<Station> shown = new ArrayList<Station>();
        // With the group passed in, the task fills the empty shown list from storage; the code
        // list is empty.
        MetarLoaderTask loadTask = new MetarLoaderTask(new SearchParameter("", shown, true), group, app);
        loadTask.setLoadCompleteListener(recorder);
        run(loadTask, TaskType.LOAD_WEATHER_TASK);
        assertSame(shown, recorder.stations);
        assertEquals(loaded, weather(shown));
    }

    @Test
    public void theNearbyTaskListsTheStationsAroundTheDeviceWithTheirReports() throws Exception {
        // The fine location permission is granted so that MyLocation can read the simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.30);
        location.setLongitude(4.76);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // The callbacks do nothing; the task reads the location through myLocation itself.
        MyLocation myLocation = new MyLocation(app, new OnLocationFoundListener() {
            public void onLocationFound(Location found) { }
            public void onLocationPermissionRequired() { }
        });

        SearchParameter parameter = new SearchParameter();
        MetarLoaderTask task = new MetarLoaderTask(parameter, myLocation, true, app);
        task.setLoadCompleteListener(recorder);
        run(task, TaskType.LOAD_NEARBY_WEATHER_TASK);

        // The task fills the parameter's own station list and hands that same list to the
        // listener.
        assertSame(parameter.getStationList(), recorder.stations);
        List<String> loaded = weather(recorder.stations);
        // The task's list must match NearbyGroup's for the same location, station by station and
        // report by report.
        assertEquals(weather(new NearbyGroup(app).getStations(null)), loaded);
        String[] expected = {"EHAM | EHAM 171225Z", "EHRD | EHRD 171225Z", "EHLE | EHLE 171225Z", "EHKD | -- |  | --"};
        for (int i = 0; i < expected.length; i++)
            assertTrue(loaded.get(i), loaded.get(i).startsWith(expected[i]));
        assertTrue(loaded.get(2), loaded.get(2).endsWith("| EHLE 171100Z 1712/1721 24012KT 9999 SCT030 BECMG 1716/1718 22007KT"));
    }
}
