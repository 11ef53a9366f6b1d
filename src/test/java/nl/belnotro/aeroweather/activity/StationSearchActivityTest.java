/*
 * Tests station search for group 2: typing filters the result list, clicking a row ticks a
 * station, and the add button saves the ticked ones to the group and finishes with RESULT_OK. pick
 * types a query, lays out the list and clicks one row. The final checks show that EHAM, already
 * stored in group 1, joins group 2 while staying in group 1, and that EGKK, found by name, is
 * saved as a new station.
 */
package nl.belnotro.aeroweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;

@RunWith(RobolectricTestRunner.class)
public class StationSearchActivityTest {

    /**
     * row counts from 0 within the results for text.
     */
    private static void pick(StationSearchActivity search, String text, int row) {
        ((EditText) search.findViewById(R.id.station_search_text)).setText(text);
        ListView list = search.findViewById(R.id.station_search_list);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(row);
    }

    @Test
    public void addsAStoredStationFoundByCodeAndANewOneFoundByNameToTheGroup() {
        Group group = new Group();
        group.id = 2;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationSearchActivity.class)
                .putExtra("group", group).putExtra("groupid", group.id);
        StationSearchActivity search = Robolectric.buildActivity(StationSearchActivity.class, intent).setup().get();
        ListView list = search.findViewById(R.id.station_search_list);

        ((EditText) search.findViewById(R.id.station_search_text)).setText("zzz");
        // A query with no match leaves the adapter empty.
        assertEquals(0, list.getAdapter().getCount());
        ((EditText) search.findViewById(R.id.station_search_text)).setText("ams");
        // A result reads as code, a second code and name, each separated by two spaces, and the
        // lowercase query ams finds it.
        assertEquals("EHAM  AMS  Amsterdam Airport Schiphol", list.getAdapter().getItem(0));

        // EHAM is kept (group 1), EGKK is new; the tick of EHAM stays while the text changes.
        pick(search, "EHAM", 0);
        pick(search, "gatwick", 0);
        ((EditText) search.findViewById(R.id.station_search_text)).setText("eh");
        // Row 0 of the eh results is still ticked, so the selection lives through the filter
        // change.
        assertTrue(list.isItemChecked(0));
        search.findViewById(R.id.station_search_add_button).performClick();

        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        ArrayList<Station> stations = group.getStations(null);
        assertEquals(Arrays.asList("EHAM", "EGKK"), Arrays.asList(stations.get(0).Code, stations.get(1).Code));
        // Size 2 means nothing else was added, and group 1 still holds its six stations.
        assertEquals(2, stations.size());
        assertEquals(6, new Group().getGroupWithId(1).getStations(null).size());
    }
}
