/*
 * Checks how groups of stations are stored, read back, reordered, sorted, linked, unlinked and
 * wiped, calling Group and StationWeather in the order the app's screens use them. The tests start
 * from group 1 holding EHAM, EHRD, EBBR, EHLE, EHKD and KJFK in that sequence, and they read that
 * group again after each change. The last test stores weather for EHAM, checks that a station read
 * from the group carries it, and sends that station through a Parcel. The codes helper turns a
 * station list into its codes, so a whole order can be compared in one assertion.
 */
package nl.belnotro.aeroweather.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import nl.belnotro.aeroweather.view.helpers.CompareCountry;
import nl.belnotro.aeroweather.view.helpers.CompareICAO;
import nl.belnotro.aeroweather.view.helpers.CompareStation;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    /**
     * Keeps list order, so equality on the result checks order as well as membership; StationTest
     * uses it too.
     */
    static List<String> codes(List<Station> stations) {
        List<String> codes = new ArrayList<String>();
        for (Station station : stations) codes.add(station.Code);
        return codes;
    }

    /**
     * Linear scan by code; returns null when no station matches, and a later field access on that
     * result would then throw.
     */
    private static Station find(List<Station> stations, String code) {
        for (Station station : stations) if (station.Code.equals(code)) return station;
        return null;
    }

    @Test
    public void theStoredGroupComesBackInItsSequenceAndInEachSortOrder() {
        // Aeroweather opened without extras asks for group 0 and gets the stored group.
        Group group = new Group().getGroupWithId(0);
        // Asking for id 0 yields the stored group whose own id is 1.
        assertEquals(1, group.id);
        assertEquals("My Stations", group.name);
        assertEquals(6, group.stationCount);
        // Stations come back in their stored sequence; a station with no stored weather shows "--"
        // as both its raw METAR and its raw TAF.
        ArrayList<Station> stations = group.getStations(null);
        assertEquals(Arrays.asList("EHAM", "EHRD", "EBBR", "EHLE", "EHKD", "KJFK"), codes(stations));
        assertEquals("--", stations.get(0).currentMetar.MetarRawString);
        assertEquals("--", stations.get(0).taf.rawString);

        // Done in edit mode stores the dragged order.
        group.updateStationSequence("KJFK", 1);
        // KJFK moved to position 1 gives KJFK, EHAM, EHRD, EBBR, EHLE, EHKD; EHAM moved to 6 then
        // pushes the middle four up one place each.
        group.updateStationSequence("EHAM", 6);
        assertEquals(Arrays.asList("KJFK", "EHRD", "EBBR", "EHLE", "EHKD", "EHAM"), codes(group.getStations(null)));

        // Expected orders for orderBy 1, 2 and 3, indexed by orderBy - 1: by ICAO code, by
        // CompareStation, and by country (EBBR first, KJFK last).
        List<List<String>> sorted = Arrays.asList(
                Arrays.asList("EBBR", "EHAM", "EHKD", "EHLE", "EHRD", "KJFK"),
                Arrays.asList("EHAM", "EBBR", "EHKD", "KJFK", "EHLE", "EHRD"),
                Arrays.asList("EBBR", "EHRD", "EHLE", "EHKD", "EHAM", "KJFK"));
        List<Comparator<Station>> comparators = Arrays.asList(new CompareICAO(), new CompareStation(), new CompareCountry());
        // For each orderBy, the group's own sorted read and an in-memory sort of a fresh read with
        // the matching comparator must give the same list.
        for (int orderBy = 1; orderBy <= 3; orderBy++) {
            group.orderBy = orderBy;
            assertEquals(sorted.get(orderBy - 1), codes(group.getStations(null)));
            // Aeroweather sorts the adapter with the comparator of the same order.
            ArrayList<Station> bySequence = new Group().getGroupWithId(1).getStations(null);
            bySequence.sort(comparators.get(orderBy - 1));
            assertEquals(sorted.get(orderBy - 1), codes(bySequence));
        }
    }

    @Test
    public void addingLinkingAndDeletingWorkAsTheScreensCallThem() {
        Group group = new Group().getGroupWithId(1);
        // A second group is stored through saveFromBackup so that EHAM can be linked into group 2
        // below.
        Group second = new Group();
        second.id = 2;
        second.name = "Second";
        second.saveFromBackup();
        Station eham = group.getStations(null).get(0);
        // EHEH is looked up among EHAM's neighbours within 2D; if the search ever drops it, eheh
        // is null and the loop below throws.
        Station eheh = find(eham.getAllNearByStations(null, eham, 2D), "EHEH");

        // NearByStationListActivity.addSelectedStations: a station not kept is saved ...
        for (Station station : Arrays.asList(eheh, eham)) {
            StationWeather sw = new StationWeather();
            sw.StationId = station.PrimaryKey;
            sw.StationCode = station.Code;
            sw.StationName = station.Name;
            // EHEH is sent to group 1 and EHAM to group 2.
            sw.Mygroupid = station == eheh ? 1 : 2;
            // A station already kept anywhere is only linked, and only when that group lacks it,
            // which avoids a duplicate link; EHEH is new and goes through save, EHAM is already in
            // group 1 and goes through savetoGroup.
            if (sw.isStationAlreadyAdded(sw.StationId)) {
                if (!sw.isStationAlreadyAdded(sw.StationId, sw.Mygroupid)) sw.savetoGroup();
            } else {
                sw.save();
            }
        }
        // ... and one kept in another group is linked.
        assertEquals(Arrays.asList("EHAM", "EHRD", "EBBR", "EHLE", "EHKD", "KJFK", "EHEH"), codes(group.getStations(null)));
        // EHAM is now in both groups: group 2 holds only EHAM, and the previous assertion still
        // lists it in group 1.
        assertEquals(Arrays.asList("EHAM"), codes(new Group().getGroupWithId(2).getStations(null)));
        assertTrue(new StationWeather().isStationAlreadyAdded(eheh.PrimaryKey, 1));

        // Aeroweather's CHANGE_ORDER handler: every link goes, the returned order comes back.
        ArrayList<Station> stations = group.getStations(null);
        // Every link into group 1 is removed, matching by StationCode.
        for (Station station : stations) {
            StationWeather sw = new StationWeather();
            sw.StationCode = station.Code;
            sw.deleteFromGroupOnly(1);
        }
        assertTrue(group.getStations(null).isEmpty());
        // Unlinking leaves the station kept: EHEH is gone from group 1 but is still stored.
        assertTrue(new StationWeather().isStationAlreadyAdded(eheh.PrimaryKey));
        // Re-linked in ICAO order; the next assertion shows the group's sequence follows the order
        // of the savetoGroup calls.
        stations.sort(new CompareICAO());
        for (Station station : stations) {
            StationWeather sw = new StationWeather();
            sw.Station = station;
            sw.StationCode = station.Code;
            sw.Mygroupid = 1;
            sw.savetoGroup();
        }
        assertEquals(codes(stations), codes(group.getStations(null)));

        // Aeroweather's context menu: EHAM leaves group 1 but stays kept while group 2 holds it.
        for (int groupId = 1; groupId <= 2; groupId++) {
            StationWeather sw = new StationWeather();
            sw.StationCode = "EHAM";
            // deleteFromGroup is given the station's weatherKey as PrimaryKey, not the station
            // key.
            sw.PrimaryKey = eham.weatherKey;
            sw.deleteFromGroup(groupId);
            assertFalse(new StationWeather().isStationAlreadyAdded(eham.PrimaryKey, groupId));
            // After leaving group 1, EHAM is still kept because group 2 holds it; after leaving
            // group 2 it is not kept at all.
            assertEquals(groupId == 1, new StationWeather().isStationAlreadyAdded(eham.PrimaryKey));
        }
        // Seven stations (the six plus EHEH) minus EHAM leaves 6.
        assertEquals(6, new Group().getGroupWithId(1).stationCount);

        // Clear empties the group; a restore wipes everything.
        group.deleteallStations();
        assertEquals(0, new Group().getGroupWithId(1).stationCount);
        // Wiping removes the kept stations and the groups, so group 1 then reads back with a null
        // name.
        group.deleteallGroups();
        assertFalse(new StationWeather().isStationAlreadyAdded(eheh.PrimaryKey));
        assertEquals(null, new Group().getGroupWithId(1).name);
    }

    @Test
    public void storedWeatherComesBackAndTravelsInAParcel() {
        StationWeather sw = new StationWeather();
        sw.StationCode = "EHAM";
        sw.MetarRawString = "EHAM 121225Z 24012KT 9999 FEW020 12/08 Q1015 NOSIG";
        sw.metarRawStringPrevious = "EHAM 121155Z 24010KT 9999 FEW020 12/08 Q1015 NOSIG";
        sw.TafRawString = "TAF EHAM 121100Z 1212/1318 24012KT 9999 FEW020";
        // Weather is stored by StationCode; the second saveWeather replaces the current METAR
        // while the previous METAR and the TAF stay as set.
        sw.saveWeather();
        sw.MetarRawString = "EHAM 121255Z 25014KT 9999 SCT025 13/08 Q1014 NOSIG";
        sw.saveWeather();

        Group group = new Group().getGroupWithId(1);
        // The update time is stored as given and read back as last_update.
        group.setLastUpdateTime("12 Oct 12:56");
        assertEquals("12 Oct 12:56", new Group().getGroupWithId(1).last_update);
        Station eham = group.getStations(null).get(0);
        assertEquals(sw.MetarRawString, eham.currentMetar.MetarRawString);
        assertEquals(sw.metarRawStringPrevious, eham.currentMetar.metarRawStringPrevious);
        assertEquals(sw.TafRawString, eham.taf.rawString);
        // The second station has no stored weather, so it still shows "--".
        assertEquals("--", group.getStations(null).get(1).currentMetar.MetarRawString);

        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(Arrays.asList(eham));
        // The position must be rewound to 0 before reading; otherwise reading starts at the end of
        // what was written.
        parcel.setDataPosition(0);
        Station copy = parcel.createTypedArrayList(Station.CREATOR).get(0);
        parcel.recycle();
        // IATA code and country are not set by the test; they come with the stored station and
        // must survive the parcel.
        assertEquals(Arrays.asList("EHAM", "AMS", "NL", sw.MetarRawString, sw.metarRawStringPrevious, sw.TafRawString),
                Arrays.asList(copy.Code, copy.iata, copy.Country, copy.currentMetar.MetarRawString,
                        copy.currentMetar.metarRawStringPrevious, copy.taf.rawString));
        assertEquals(eham.weatherKey, copy.weatherKey);
        // A delta of 0 requires the latitude to come back exactly.
        assertEquals(eham.Latitude, copy.Latitude, 0);
    }
}
