/*
 * Follows the nearby button from a station's details to NearByStationListActivity and checks the
 * list it shows and the add step. rows turns each laid-out row into its code, its distance and an
 * x when the tick image was made from checkbox_checked. The test ticks one more station, adds it,
 * and reads group 1 back to check that it was appended.
 */
package nl.belnotro.aeroweather.activity;

import static nl.belnotro.aeroweather.activity.StationDetailsActivityTest.openDetails;
import static nl.belnotro.aeroweather.activity.StationDetailsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;

@RunWith(RobolectricTestRunner.class)
public class NearByStationListActivityTest {

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ImageView tick = row.findViewById(R.id.station_selectImage);
            rows.add(text(row, R.id.nearby_station_code_text) + " " + text(row, R.id.nearby_station_distance_text)
                    + (shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.checkbox_checked ? " x" : ""));
        }
        return rows;
    }

    @Test
    public void listsTheNeighboursOfAStationWithoutReportsNearestFirstAndAddsATickedOne() {
        // EHKD has no stored reports: its details show "--".
        StationDetailsActivity details = openDetails("EHKD");
        assertEquals("--", text(details.getWindow().getDecorView(), R.id.station_details_metar_raw));
        assertEquals("--", text(details.getWindow().getDecorView(), R.id.station_details_taf_raw));
        details.findViewById(R.id.station_details_nearby_button).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals("EHKD", intent.getStringExtra("stationcode"));

        NearByStationListActivity nearby = Robolectric.buildActivity(NearByStationListActivity.class, intent).setup().get();
        ListView list = nearby.findViewById(R.id.nearby_station_list);
        // populateItems lays out the rows, so that getChildAt in rows returns views.
        shadowOf(list).populateItems();
        // EHKD itself is left out; the stations of group 1 come ticked.
        assertEquals(List.of("EHAM 37 NM x", "EHLE 39 NM x", "EHRD 59 NM x", "EHGG 66 NM", "EHWO 90 NM"), rows(list).subList(0, 5));

        // Row 4 is EHWO at 90 NM. The button then counts 1, taking only the newly ticked station
        // and not the three already in the group.
        shadowOf(list).performItemClick(4);
        // The list is laid out again so that the row view shows the new tick.
        shadowOf(list).populateItems();
        assertEquals("EHWO 90 NM x", rows(list).get(4));
        assertEquals(nearby.getString(R.string.add_selected_station) + "(1)", text(nearby.getWindow().getDecorView(), R.id.add_selected_station_button));
        nearby.findViewById(R.id.add_selected_station_button).performClick();
        assertTrue(nearby.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(nearby).getResultCode());
        List<String> codes = new ArrayList<String>();
        for (Station station : new Group().getGroupWithId(1).getStations(null)) codes.add(station.Code);
        // EHWO comes after the six stations that group 1 already held, one of them EHKD, whose
        // reports were empty.
        assertEquals(List.of("EHAM", "EHRD", "EBBR", "EHLE", "EHKD", "KJFK", "EHWO"), codes);
    }
}
