/*
 * Drives the Aeroweather station list screen under Robolectric and checks what it shows and
 * stores. Each test reaches the screen through the launcher path or opens it straight with an
 * intent, then acts on its views, menus, dialogs and activity results. Helpers turn the list
 * adapter into "CODE METAR | TAF" strings and read group 1's saved station codes, so every check
 * compares plain strings. A new WeatherServerStandIn is built before each test and stopped after
 * it. Group 1 starts as EHAM, EHRD, EBBR, EHLE, EHKD, KJFK, the order that the reorder and delete
 * checks below work from.
 */
package nl.belnotro.aeroweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.belnotro.aeroweather.activity.Help;
import nl.belnotro.aeroweather.activity.PreferencesScreenActivity;
import nl.belnotro.aeroweather.activity.StationDetailsActivity;
import nl.belnotro.aeroweather.activity.StationSearchActivity;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;

/** The station list, started as the launcher starts it, against the weather server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AeroweatherTest {

    /**
     * The Robolectric application, on which preferences, permissions and system services are set
     * before a launch.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherServerStandIn server;

    @Before
    public void startServer() throws Exception {
        // The loads run inside execute(); their results arrive when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A new server for each test, so the first test stopping it part-way leaves the other
        // tests unaffected.
        server = new WeatherServerStandIn(app);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Builds DeviceSelectionActivity with the package's launch intent and opens Aeroweather with
     * the intent that activity starts next, so the list gets the same extras a real start gives.
     */
    private Aeroweather launch() {
        Activity start = Robolectric.buildActivity(DeviceSelectionActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        return open(shadowOf(start).getNextStartedActivity());
    }

    private static Aeroweather open(Intent intent) {
        // setup() takes the activity through create, start and resume, so loads begun there have
        // already been executed.
        return Robolectric.buildActivity(Aeroweather.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * One string per adapter row with both raw reports trimmed; a station with no reports gives
     * "EHKD -- | --".
     */
    private static List<String> rows(Activity activity) {
        ListAdapter adapter = ((DragSortListView) activity.findViewById(R.id.station_list_listview)).getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Station station = (Station) adapter.getItem(i);
            rows.add(station.Code + " " + station.currentMetar.MetarRawString.trim() + " | " + station.taf.rawString.trim());
        }
        return rows;
    }

    private static List<String> stored() {
        // Reads group 1 afresh from storage, so it shows what was saved, not what the screen
        // holds.
        List<String> codes = new ArrayList<String>();
        for (Station station : new Group().getGroupWithId(1).getStations(null)) codes.add(station.Code);
        return codes;
    }

    private static String latestMessage() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    /**
     * Idling the main looper after the click lets the button's handlers and any results posted by
     * a load run before the caller asserts.
     */
    private static AlertDialog clickOnLatestDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void theStartRefreshesTheStoredGroupAndALaterStartWithoutLoadingShowsWhatWasStored() throws Exception {
        Aeroweather activity = launch();
        // The header count is the number of stations in group 1.
        assertEquals("My Stations(6)", text(activity, R.id.station_list_header_label));
        List<String> rows = rows(activity);
        assertTrue(rows.get(0), rows.get(0).startsWith("EHAM EHAM 171225Z 24014KT"));
        assertTrue(rows.get(0), rows.get(0).contains("| EHAM 171100Z 1712/1818"));
        assertTrue(rows.get(3), rows.get(3).startsWith("EHLE EHLE 171225Z"));
        // EHKD has a report in neither source, so both columns hold the placeholder.
        assertEquals("EHKD -- | --", rows.get(4));
        String updated = new Group().getGroupWithId(1).last_update;
        assertNotNull(updated);
        // The label must show exactly the last_update that the refresh saved on the group.
        assertEquals("Updated: " + updated, text(activity, R.id.station_list_updated_label));
        assertEquals(View.GONE, activity.findViewById(R.id.station_list_progress_bar).getVisibility());

        server.stop();
        // With the server gone and loading on start off, the second launch can only show the
        // weather stored by the first, and must match it row for row.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("load_data_on_startup", false).commit();
        assertEquals(rows, rows(launch()));
    }

    @Test
    public void offlineAnAlertComesFirstAndTheRefreshButtonOnlyWarns() {
        // With no active network the screen must warn first and leave the list empty until the
        // alert is confirmed.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Aeroweather activity = launch();
        assertEquals(app.getString(R.string.no_network), latestMessage());
        assertTrue(rows(activity).isEmpty());
        clickOnLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // After OK the stored group appears without reports, all six stations with "--".
        assertEquals("EHAM -- | --", rows(activity).get(0));
        assertEquals(6, rows(activity).size());

        // Clears the startup alert so that the next message read is the one the refresh button
        // raises.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.station_list_refresh_button).performClick();
        assertEquals(app.getString(R.string.no_network), latestMessage());
    }

    @Test
    public void aLongPressDeletesAStationOrOpensItsDetails() {
        Aeroweather activity = launch();
        DragSortListView list = activity.findViewById(R.id.station_list_listview);
        final View row = list.getChildAt(1);
        // Position 1 is EHRD, which the details screen receives as its station code.
        RoboMenuItem view = menuItem(R.id.context_menu_item_view, row, 1);
        activity.onContextItemSelected(view);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("EHRD", details.getStringExtra("stationcode"));

        // Deleting position 1 removes EHRD from the screen and from storage, leaving five.
        activity.onContextItemSelected(menuItem(R.id.context_menu_item_delete, row, 1));
        assertEquals("My Stations(5)", text(activity, R.id.station_list_header_label));
        assertEquals(5, rows(activity).size());
        assertFalse(rows(activity).get(1).startsWith("EHRD"));
        assertEquals(Arrays.asList("EHAM", "EBBR", "EHLE", "EHKD", "KJFK"), stored());

        // While a refresh is loading, the row goes from the list on screen as well.
        activity.findViewById(R.id.station_list_refresh_button).performClick();
        // The executor runs the refresh inline but its result waits for the looper, so the refresh
        // is still unfinished; position 2 is now EHLE.
        activity.onContextItemSelected(menuItem(R.id.context_menu_item_delete, list.getChildAt(2), 2));
        assertEquals("My Stations(4)", text(activity, R.id.station_list_header_label));
        assertEquals(4, rows(activity).size());
    }

    /**
     * A menu item whose menu info points at the row and position, as a long press hands it to
     * onContextItemSelected; the position doubles as the row id.
     */
    private static RoboMenuItem menuItem(int id, final View row, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, position, position);
            }
        };
    }

    @Test
    public void editModeStoresTheDraggedOrderOnDoneAndBackLeavesIt() {
        Aeroweather activity = launch();
        View edit = activity.findViewById(R.id.station_list_edit_button);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        // Edit mode swaps the button label to "Done".
        assertEquals("Done", text(activity, R.id.station_list_edit_button));
        ((DragSortListView) activity.findViewById(R.id.station_list_listview)).moveItem(0, 2);
        // Pressing Done saves the dragged order to the group.
        edit.performClick();
        assertEquals("Edit", text(activity, R.id.station_list_edit_button));
        assertEquals(Arrays.asList("EHRD", "EBBR", "EHAM", "EHLE", "EHKD", "KJFK"), stored());

        edit.performClick();
        // Back in edit mode only leaves edit mode; the activity must not finish.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Edit", text(activity, R.id.station_list_edit_button));

        // An order returned by the reorder screen replaces the group's.
        ArrayList<Station> ordered = new Group().getGroupWithId(1).getStations(null);
        // Moves KJFK, the last of six, to the front.
        ordered.add(0, ordered.remove(5));
        activity.onActivityResult(4488, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("orderedstationlist", ordered));
        assertEquals(Arrays.asList("KJFK", "EHRD", "EBBR", "EHAM", "EHLE", "EHKD"), stored());
    }

    @Test
    public void clearAsksAndEmptiesTheGroupOnYes() {
        Aeroweather activity = launch();
        activity.onMenuItemClick(new RoboMenuItem(R.id.main_menu_item_clear));
        // The negative button must keep all six stations saved.
        clickOnLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(6, stored().size());
        activity.onMenuItemClick(new RoboMenuItem(R.id.main_menu_item_clear));
        // Yes empties the list on screen, the header count and the stored group.
        clickOnLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(rows(activity).isEmpty());
        assertEquals("My Stations(0)", text(activity, R.id.station_list_header_label));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void sendMailsTheReportsAsText() {
        Aeroweather activity = launch();
        activity.onMenuItemClick(new RoboMenuItem(R.id.main_menu_item_send));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Each station is written as name with ICAO and IATA codes, then its METAR and TAF; a
        // missing report reads "no data available".
        assertTrue(text, text.startsWith("Amsterdam Airport Schiphol(EHAM/AMS)\n\nMETAR : EHAM 171225Z"));
        assertTrue(text, text.contains("De Kooy Airfield(EHKD/DHR)\n\nMETAR : no data available\n\nTAF : no data available"));
    }

    @Test
    public void theMenuTheButtonsAndATapOpenTheirScreensAndAnOkReturnReloads() {
        Aeroweather activity = launch();
        // Opens the overflow menu before its items are chosen directly.
        activity.findViewById(R.id.menuOverflow).performClick();
        activity.onMenuItemClick(new RoboMenuItem(R.id.main_menu_item_settings));
        assertEquals(PreferencesScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onMenuItemClick(new RoboMenuItem(R.id.main_menu_item_help));
        assertEquals(Help.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // In the free version the share button opens the settings.
        activity.findViewById(R.id.station_list_screen_share_button).performClick();
        assertEquals(PreferencesScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.station_list_add_button).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen gets the current group's id, 1.
        assertEquals(1, search.getIntExtra("groupid", 0));

        DragSortListView list = activity.findViewById(R.id.station_list_listview);
        // Position 2 is EBBR; a tap both opens its details and makes it the application's current
        // station.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("EBBR", details.getStringExtra("stationcode"));
        assertEquals("EBBR", ((AeroweatherApplication) app).getCurrentStation().Code);

        // The group is emptied in storage only, so an empty list afterwards proves the result code
        // 2244 made the screen reload from storage.
        new Group().getGroupWithId(1).deleteallStations();
        activity.onActivityResult(2244, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows(activity).isEmpty());
    }

    @Test
    public void nightModeColoursThePanelsAndAReturnFromTheSettingsReloads() {
        // Set before launch so the panels are coloured when the screen is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("night_mode", true).commit();
        Aeroweather activity = launch();
        int night = app.getColor(R.color.title_bg_color_night);
        assertEquals(night, ((ColorDrawable) activity.findViewById(R.id.station_list_header_panel).getBackground()).getColor());
        assertEquals(night, ((ColorDrawable) activity.findViewById(R.id.station_list_bottom_panel).getBackground()).getColor());

        new Group().getGroupWithId(1).deleteallStations();
        // Even a cancelled return with code 4448 reloads the group, as the empty list shows.
        activity.onActivityResult(4448, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows(activity).isEmpty());
    }

    @Test
    public void aPushPayloadShowsAsADialog() {
        Bundle payload = new Bundle();
        payload.putString("title", "Notice");
        payload.putString("message", "Runway 18R closed");
        // A PAYLOAD bundle with title and message in the starting intent is shown as a dialog on
        // open.
        Intent intent = new Intent(app, Aeroweather.class).putExtra("PAYLOAD", payload);
        Aeroweather activity = open(intent);
        assertEquals("Runway 18R closed", latestMessage());

        payload.putString("message", "Fog expected");
        // A push delivered to PushReceiver while the screen is open shows its message as a dialog
        // and leaves the screen running.
        new PushReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(payload));
        assertEquals("Fog expected", latestMessage());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theNearbyGroupListsTheStationsAroundTheDeviceWithTheirWeather() {
        // Group id -1 selects the stations around the device instead of a stored group.
        Intent nearby = new Intent(app, Aeroweather.class).putExtra("groupid", -1);
        // Without the permission the screen asks for it.
        Aeroweather asking = open(nearby);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);

        // Granting the permission, enabling gps and giving a fix at 40.70, -73.90 gives MyLocation
        // a last known position on the next open.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.70);
        location.setLongitude(-73.90);
        shadowOf(manager).simulateLocation(location);
        Aeroweather activity = open(nearby);
        List<String> rows = rows(activity);
        // Rows 0 and 2 must be these stations, each with a METAR that begins with its own code.
        assertTrue(rows.toString(), rows.get(0).startsWith("KLGA KLGA "));
        assertTrue(rows.toString(), rows.get(2).startsWith("KTEB KTEB "));
        // The nearby list is built from the position, so adding stations is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.station_list_add_button).getVisibility());

        // With no provider on, the screen offers the location settings.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        open(nearby);
        assertEquals("Your Location Service seems to be disabled, do you want to enable it?",
                latestMessage());
    }
}
