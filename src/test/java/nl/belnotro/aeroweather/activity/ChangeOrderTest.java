/*
 * Checks the reorder screens and the reorder fragment by dragging rows with synthetic touch
 * events. ChangeOrder and TabChangeOrder each get four stations under the stationlist extra and
 * must hand back the new order under orderedstationlist when back is pressed.
 * OrderStationListFragment, inside Host, reports its list through onOrderChanged only once the
 * activity is torn down. drag lays out the list first, then sends down, move and up events at the
 * centres of the rows it uses.
 */
package nl.belnotro.aeroweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.fragments.OrderStationListFragment;
import nl.belnotro.aeroweather.fragments.StationFrameUpdateListener;

@RunWith(RobolectricTestRunner.class)
public class ChangeOrderTest {

    /**
     * reported holds the last list passed to onOrderChanged, so null means the fragment has not
     * reported yet.
     */
    public static class Host extends FragmentActivity implements StationFrameUpdateListener {
        ArrayList<Station> reported;

        @Override
        public void onOrderChanged(ArrayList<Station> stations) {
            reported = stations;
        }
    }

    private static ArrayList<Station> stations(String... codes) {
        ArrayList<Station> stations = new ArrayList<Station>();
        for (String code : codes) {
            Station station = new Station();
            station.Code = code;
            station.Name = code + " Airport";
            stations.add(station);
        }
        return stations;
    }

    private static List<String> codes(List<Station> stations) {
        List<String> codes = new ArrayList<String>();
        for (Station station : stations) codes.add(station.Code);
        return codes;
    }

    /** Presses a row, moves the finger to another row (or to x off the side) and lifts it. */
    private static void drag(ListView list, int fromRow, int toRow, float toX) {
        // Idling the main looper lets pending layout run, so the rows exist as children with real
        // positions and sizes.
        shadowOf(Looper.getMainLooper()).idle();
        View from = list.getChildAt(fromRow);
        View to = list.getChildAt(toRow);
        // The press lands at the horizontal centre of the source row, and toX lets the caller keep
        // the finger over the list or move it past the list's right edge.
        float x = from.getWidth() / 2f;
        float toY = to.getTop() + to.getHeight() / 2f;
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state, and event
        // times 0, 10 and 20 ms keep the three events in order.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, from.getTop() + from.getHeight() / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static Intent withStations(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putParcelableArrayListExtra("stationlist", stations("EHAM", "EHRD", "EBBR", "KJFK"));
    }

    @Test
    public void bothScreensReturnTheDraggedOrderOnBackAndCancelWithoutADrag() {
        for (Class<? extends ListActivity> screen : Arrays.asList(ChangeOrder.class, TabChangeOrder.class)) {
            ListActivity activity = Robolectric.buildActivity(screen, withStations(screen)).setup().get();
            ListView list = activity.getListView();
            assertEquals("EHAM Airport", ((android.widget.TextView) list.getChildAt(0)
                    .findViewById(nl.belnotro.aeroweather.R.id.order_station_list_name_text)).getText().toString());
            // Dragging row 0 onto row 2 moves EHAM to third place, so EHAM EHRD EBBR KJFK becomes
            // EHRD EBBR EHAM KJFK.
            drag(list, 0, 2, list.getWidth() / 2f);
            activity.onBackPressed();
            ShadowActivity shadow = shadowOf(activity);
            assertEquals(Activity.RESULT_OK, shadow.getResultCode());
            ArrayList<Station> ordered = shadow.getResultIntent().getParcelableArrayListExtra("orderedstationlist");
            assertEquals(screen.getSimpleName(), Arrays.asList("EHRD", "EBBR", "EHAM", "KJFK"), codes(ordered));

            // A fresh screen with no drag must cancel and set no result intent.
            ListActivity untouched = Robolectric.buildActivity(screen, withStations(screen)).setup().get();
            untouched.onBackPressed();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(untouched).getResultCode());
            assertNull(shadowOf(untouched).getResultIntent());
        }
    }

    @Test
    public void theFragmentReportsTheOrderAfterDragsAndRemovalsToItsHost() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        OrderStationListFragment fragment = new OrderStationListFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("stationlist", stations("EHAM", "EHRD", "EBBR", "KJFK"));
        fragment.setArguments(arguments);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListView list = fragment.getListView();
        // After this drag the order is EHRD EBBR EHAM KJFK, so the drag of row 3 below takes KJFK
        // off the list and leaves three stations.
        drag(list, 0, 2, list.getWidth() / 2f);
        // A row lifted off the side of the list is removed.
        drag(list, 3, 3, list.getWidth() + 10f);
        // Nothing is reported while the fragment is alive; the report arrives only as the activity
        // is paused, stopped and destroyed.
        assertNull(host.reported);

        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("EHRD", "EBBR", "EHAM"), codes(host.reported));
    }
}
