/*
 * Shows the weather stations of one group with their METAR and TAF, or, for the nearby group (id
 * -1), the stations around the device's location. onCreate picks the group, wires the
 * drag-sortable list, and starts a load through onStationWeatherSearch or onStationReferesh. The
 * loader tasks call back into onMetarLoadComplete, which posts reflectDataToListView to install a
 * fresh adapter and then setProgressBarGone to sort it by the group's orderBy. Edit mode turns on
 * drag sorting, and leaving it through the edit button writes the new order back to the group. The
 * pro flag decides whether the bottom button shares or opens settings, and whether ads and update
 * prompts appear.
 */
package nl.belnotro.aeroweather;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.javiersantos.appupdater.AppUpdater;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortItemView;
import com.mobeta.android.dslv.DragSortListView;
import com.proxy.ad.AdUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.belnotro.aeroweather.activity.BaseAppCompatActivity;
import nl.belnotro.aeroweather.activity.Help;
import nl.belnotro.aeroweather.activity.PreferencesScreenActivity;
import nl.belnotro.aeroweather.activity.StationDetailsActivity;
import nl.belnotro.aeroweather.activity.StationSearchActivity;
import nl.belnotro.aeroweather.adapters.StationWeatherListAdapter;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.NearbyGroup;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.enums.Enums;
import nl.belnotro.aeroweather.listeners.LoadCompleteListener;
import nl.belnotro.aeroweather.listeners.PushNotificationListener;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.loaders.SearchParameter;
import nl.belnotro.aeroweather.utils.CommonFunctions;
import nl.belnotro.aeroweather.utils.DistanceCalculator;
import nl.belnotro.aeroweather.utils.MyLocation;
import nl.belnotro.aeroweather.utils.OnLocationFoundListener;
import nl.belnotro.aeroweather.utils.TaskType;
import nl.belnotro.aeroweather.view.helpers.CompareCountry;
import nl.belnotro.aeroweather.view.helpers.CompareICAO;
import nl.belnotro.aeroweather.view.helpers.CompareStation;
import nl.belnotro.android.notams.loaders.MetarLoaderTask;
import nl.belnotro.android.notams.loaders.TafLoaderTask;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * One instance receives list clicks, button clicks, loader callbacks, location fixes, push
 * notifications, permission results and popup menu clicks, so all of these paths share its fields.
 */
public class Aeroweather extends BaseAppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
        LoadCompleteListener, OnLocationFoundListener, PushNotificationListener, EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks, PopupMenu.OnMenuItemClickListener {

    private static String LOG_TAG = "Aeroweather";
    SharedPreferences settings;
    SharedPreferences.Editor prefsEditor;
    private static final int GET_FROM_STATION_SEARCH = 100;
    private TextView station_list_header_label, station_list_updated_label;
    ListView weatherListView;
    private StationWeatherListAdapter weatherListAdapter = null;
    private View station_list_progress_bar, stationListAddButton;
    private MyLocation currentLocation;
    private View station_list_refresh_button, stationListEditButton, station_list_share_button;
    /**
     * Backing list for the first adapter. onStationReferesh replaces it with the group's stored
     * stations and onStationsClear empties it. reflectDataToListView installs an adapter on the
     * loader's list instead, so this list and the adapter's items can be different objects.
     */
    private ArrayList<Station> stationlist = new ArrayList<Station>();
    private Intent emailIntent;
    /**
     * Group being shown. Id -1 is the nearby group, built from the device location; it has no add
     * button, no context menu and no clear item. Any other id is a stored group that can be added
     * to, reordered and cleared.
     */
    private Group currentGroup;
    /**
     * Same view object as weatherListView, cast to the drag-sort type; mController handles its
     * touches and floating row.
     */
    private DragSortListView mDslv;
    private DragSortController mController;

    /**
     * The most recently started METAR and TAF loader tasks; each new search or refresh assigns new
     * ones.
     */
    private MetarLoaderTask loadMetar;
    private TafLoaderTask loadTaf;

    /**
     * Request codes for startActivityForResult. Returning from settings always clears and reloads
     * the list; the CHANGE_ORDER result carries a reordered station list to store.
     */
    private static final int SETTINGS_PAGE = 4448;
    private static final int CHANGE_ORDER = 4488;
    private AppCompatImageView menuOverFlow;

    /**
     * Played on the share and add buttons when edit mode is entered (disable) or left (enable).
     */
    private Animation disableAnimation, enableAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate: Invoked_test");
        Log.d(LOG_TAG, "onCreate: Invoked when the proVersion or not " + AeroweatherApplication.isProFeatureEnabled());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_list_screen);
        // Gives CommonFunctions a context before checkInternetConnection and the other helpers are
        // used further down.
        CommonFunctions.setContext(getApplicationContext());
        // The group held by the application comes first. Only when there is none is the "groupid"
        // extra read; it defaults to 0 when absent, and -1 builds the location-based NearbyGroup.
        currentGroup = ((AeroweatherApplication) getApplication()).getCurrentGroup();
        if (currentGroup == null) {
            int groupId = 0;
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras() != null) {
                    groupId = getIntent().getExtras().getInt("groupid");
                }
            }
            if (groupId == -1) {
                currentGroup = new NearbyGroup(this);
            } else {
                currentGroup = new Group().getGroupWithId(groupId);
            }
        }
        // Only the nearby group starts location tracking. Its fixes arrive in onLocationFound,
        // which runs the search. For stored groups currentLocation stays null.
        if (currentGroup.id == -1) {
            currentLocation = new MyLocation(this, this);
        }
        settings = getSharedPreferences("aero_weather_prefs", MODE_PRIVATE);
        prefsEditor = settings.edit();
        station_list_header_label = (TextView) findViewById(R.id.station_list_header_label);
        station_list_updated_label = (TextView) findViewById(R.id.station_list_updated_label);
        // Shows the group's stored count, e.g. "Home(3)", until setStationcount replaces it with
        // the adapter's count after a load.
        station_list_header_label.setText(currentGroup.name + "(" + currentGroup.stationCount + ")");
        String lastUpdateTime = settings.getString("lastupdateddate", "no stations defined");
        disableAnimation = AnimationUtils.loadAnimation(this, R.anim.view_disable_animation);
        enableAnimation = AnimationUtils.loadAnimation(this, R.anim.view_enable_animation);
        menuOverFlow = (AppCompatImageView) findViewById(R.id.menuOverflow);
        menuOverFlow.setOnClickListener(this);
        // The label uses the group's own last update time, or the fallback text when the group has
        // none.
        lastUpdateTime = (currentGroup.last_update != null) ? currentGroup.last_update : "no stations defined";
        station_list_updated_label.setText(String.format(getResources().getString(R.string.station_list_updated_label), lastUpdateTime));

        station_list_progress_bar = findViewById(R.id.station_list_progress_bar);
        station_list_refresh_button = findViewById(R.id.station_list_refresh_button);
        station_list_refresh_button.setOnClickListener(this);
        stationListEditButton = findViewById(R.id.station_list_edit_button);
        stationListEditButton.setOnClickListener(this);
        station_list_share_button = findViewById(R.id.station_list_screen_share_button);
        // In the free version this button gets the settings icon, and its click opens preferences
        // (see onClick). onResume switches it to the share icon once pro features are enabled.
        if (!AeroweatherApplication.isProFeatureEnabled()) {
            station_list_share_button.setBackgroundResource(R.drawable.ic_action_settings); // for settings
        }
        station_list_share_button.setOnClickListener(this);
        if (PreferenceLoader.getInstance().isNightMode()) {
            ((LinearLayout) findViewById(R.id.station_list_header_panel)).setBackgroundResource(R.color.title_bg_color_night);
            ((RelativeLayout) findViewById(R.id.station_list_bottom_panel)).setBackgroundResource(R.color.title_bg_color_night);
        }
        Log.d("StationList", "onCreate: " + stationlist.size());
        // The adapter starts on the still-empty stationlist; rows appear only after a loader
        // reports back.
        weatherListAdapter = new StationWeatherListAdapter(this, R.layout.station_list_item, stationlist);
        weatherListView = (ListView) findViewById(R.id.station_list_listview);
        weatherListView.setDivider(null);
        weatherListView.setDividerHeight(0);
        weatherListView.setOnItemClickListener(this);
        weatherListView.setAdapter(weatherListAdapter);
        // The layout's list view must be a DragSortListView for this cast to hold.
        mDslv = (DragSortListView) weatherListView;
        // The controller both draws the floating row and receives the touches. The drop listener
        // moves items inside the adapter only; storage is updated when edit mode ends.
        mController = buildController(mDslv);
        mDslv.setFloatViewManager(mController);
        mDslv.setOnTouchListener(mController);
        mDslv.setDragEnabled(true);
        mDslv.setDropListener(onDrop);
        mDslv.setRemoveListener(onRemove);
        // The nearby group hides the add button and registers no context menu, so it has no
        // per-station delete. stationListAddButton then stays null, which is why later code checks
        // it before animating.
        if (currentGroup.id == -1) {
            findViewById(R.id.station_list_add_button).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.station_list_add_button).setVisibility(View.VISIBLE);
            registerForContextMenu(weatherListView);
            stationListAddButton = findViewById(R.id.station_list_add_button);
            stationListAddButton.setOnClickListener(this);
        }
        // Startup has three paths. With no network, a dialog appears and its OK button still runs
        // the search. With network and load-on-startup set, the nearby group searches and a stored
        // group refreshes. Otherwise the search runs directly.
        if (!CommonFunctions.checkInternetConnection(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onStationWeatherSearch(false);
                    dialog.dismiss();
                }
            });
            builder.setMessage(getResources().getString(R.string.no_network));
            builder.show();

        } else if (PreferenceLoader.getInstance().loadDataOnStartup()) {
            if (currentGroup.id == -1) {
                onStationWeatherSearch(false);
            } else {
                onStationReferesh();
            }
        } else {
            // For a stored group the search builds its code list from the adapter, which is still
            // empty here, so the loader receives only the group.
            onStationWeatherSearch(false);
        }

        if (!AeroweatherApplication.isProFeatureEnabled()) { // only for the free version
            // Free version only: the AppUpdater library checks for a newer release and shows its
            // prompt once every 10 launches.
            AppUpdater appUpdater = new AppUpdater(this);
            appUpdater.showEvery(10);
            appUpdater.start();
        }


        // A launch intent from a push notification carries a "PAYLOAD" bundle, which is shown at
        // once as a dialog.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("PAYLOAD");
            if (bundle != null) {
                AeroweatherApplication.showPushnotificationDialog(Aeroweather.this, bundle);
            }
        }
        Log.v(LOG_TAG, "Checkpoint oncreate......");
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode, taps belong to sorting, so the details screen is not opened.
        if (weatherListAdapter.isEditMode) return;
        onStationWeatherView(weatherListAdapter.getItem(position));
    }

    /**
     * Puts the station in the application and in CommonFunctions' static fields before opening
     * details. Request code 48 matches neither SETTINGS_PAGE nor CHANGE_ORDER, so only the general
     * result handling applies: RESULT_OK clears and reloads the list.
     */
    private void onStationWeatherView(Station selectedStation) {
        if (selectedStation == null) return;
        Intent intent = new Intent(this, StationDetailsActivity.class);
        ((AeroweatherApplication) getApplication()).setCurrentStation(selectedStation);
        CommonFunctions.SelectedStationWeather = selectedStation.currentMetar;
        CommonFunctions.selectedStation = selectedStation;
        intent.putExtra("stationcode", selectedStation.Code);
        intent.putExtra("group", currentGroup);
        intent.putExtra("groupid", currentGroup.id);
        startActivityForResult(intent, 48);
    }

    /**
     * Asks through EasyPermissions for fine location, with a rationale. The answer returns via
     * onRequestPermissionsResult to onPermissionsGranted or onPermissionsDenied.
     */
    @Override
    public void onLocationPermissionRequired() {
        // Request one permission
        EasyPermissions.requestPermissions(
                this,
                getString(R.string.rationale_location),
                RC_LOCATION_PERMISSION,
                LOCATION_PERMISSION);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == RC_LOCATION_PERMISSION) {
            // Restarts the location service now that it may read the position, so a fix can reach
            // onLocationFound.
            currentLocation.restartService();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // After a permanent denial the system no longer prompts, so the dialog sends the user to
        // the app's settings instead.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to EasyPermissions is what triggers the granted and denied
        // callbacks above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.station_list_edit_button:
                onEditButtonClicked();
                break;
            case R.id.station_list_add_button:
                // Adding is blocked while editing. The search screen gets the group, and its
                // RESULT_OK, handled in onActivityResult, clears and reloads the list.
                if (weatherListAdapter != null && weatherListAdapter.isEditMode) return;
                Intent intent = new Intent(this, StationSearchActivity.class);
                intent.putExtra("group", currentGroup);
                intent.putExtra("groupid", currentGroup.id);
                startActivityForResult(intent, 2244);
                break;

            case R.id.station_list_refresh_button:
                // Without a connection, refresh only shows a notice. Unlike the startup dialog,
                // its OK button starts no load.
                if (!CommonFunctions.checkInternetConnection(this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setMessage(getResources().getString(R.string.no_network));
                    builder.show();
                } else {
                    onStationReferesh();
                }

                break;

            case R.id.station_list_screen_share_button:
                try {
                    // The pro version shares the list; the free version opens settings with
                    // SETTINGS_PAGE, so returning reloads the list. Any exception is printed, and
                    // the click does nothing further.
                    if (AeroweatherApplication.isProFeatureEnabled()) {
                        shareWeatherData();
                    } else {
                        startActivityForResult(new Intent(this, PreferencesScreenActivity.class), SETTINGS_PAGE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;


            case R.id.menuOverflow:
                // Inflates the overflow menu on each click; its items are handled in
                // onMenuItemClick.
                PopupMenu popup = new PopupMenu(this, v);
                popup.setOnMenuItemClickListener(this);
                popup.inflate(R.menu.main_menu);
                // As in onMenuOpened, the nearby group offers no clear item.
                if (currentGroup.id == -1) popup.getMenu().findItem(R.id.main_menu_item_clear).setVisible(false);
                popup.show();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ProActivity", "onActivityResult: ");
        // Returning from settings always clears and reloads. There is no return, so if the result
        // is also RESULT_OK, the general check below runs the same clear and reload a second time.
        if (requestCode == SETTINGS_PAGE) {
            this.onStationsClear();
            this.onStationWeatherSearch(false);
        }
        // A cancelled result or a missing intent leaves storage unchanged. Otherwise each station
        // currently in the adapter is removed from the group in storage, and then the received
        // list is saved in its order. For example, with the adapter holding A,B,C and the result
        // C,A,B, three deletes run and then three saves in the order C,A,B.
        if (requestCode == CHANGE_ORDER) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            } else if (data == null) {
                return;
            }
            ArrayList<Station> list = new ArrayList<Station>();
            // This local list hides the stationlist field; only the received order is saved here.
            ArrayList<Station> stationlist = data.getParcelableArrayListExtra("orderedstationlist");
            ArrayList<Station> orginal_stations = new ArrayList<Station>();
            for (int k = 0; k < weatherListAdapter.getCount(); k++) {
                orginal_stations.add(weatherListAdapter.getItem(k));
                StationWeather sw = new StationWeather();
                sw.StationCode = weatherListAdapter.getItem(k).Code;
                sw.Mygroupid = currentGroup.id;
                sw.deleteFromGroupOnly(currentGroup.id);

            }

            for (Station station : stationlist) {
                StationWeather sw = new StationWeather();
                sw.Station = station;
                sw.StationCode = station.Code;
                sw.Mygroupid = currentGroup.id;
                sw.savetoGroup();
            }


        }
        // Shared handling for every request code, including the two above. A cancel stops here,
        // and RESULT_OK clears the list and searches again.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            this.onStationsClear();
            this.onStationWeatherSearch(false);
        }

    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // The nearby group cannot be cleared, so its clear item is hidden; an exception from a
        // missing item is printed.
        if (currentGroup.id == -1) {
            try {
                menu.findItem(R.id.main_menu_item_clear).setVisible(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onMenuOpened(featureId, menu);
    }


    /**
     * Builds one plain-text block per station. Each block has "Name(CODE/IATA)", or "Name(CODE)"
     * when there is no IATA code, then the METAR and the TAF, with four newlines between stations.
     * A TAF is empty when the station has none, and a "--" METAR or TAF reads "no data available".
     */
    private void shareWeatherData() {
        String data = "";
        for (int i = 0; i < weatherListAdapter.getCount(); i++) {
            String metar = weatherListAdapter.getItem(i).currentMetar.MetarRawString;
            String taf = "";
            if (weatherListAdapter.getItem(i).taf != null) {
                taf = weatherListAdapter.getItem(i).taf.rawString;
            }

            if (metar.equals("--")) {
                metar = "no data available";
            }

            if (taf.equals("--")) {
                taf = "no data available";
            }

            if (weatherListAdapter.getItem(i).iata != null) {
                data = data + weatherListAdapter.getItem(i).Name + "(" + weatherListAdapter.getItem(i).Code + "/" + weatherListAdapter.getItem(i).iata + ")\n\nMETAR : " + metar.trim() + "\n\nTAF : " + taf.trim() + "\n\n\n\n";

            } else {
                data = data + weatherListAdapter.getItem(i).Name + "(" + weatherListAdapter.getItem(i).Code + ")\n\nMETAR : " + metar.trim() + "\n\nTAF : " + taf.trim() + "\n\n\n\n";
            }
        }
        // An empty list produces no share at all.
        if (data.equals("")) return;
        // Appends the local time and a disclaimer after all stations.
        String printedAt = "Printed at:" + new Date().toLocaleString();
        data = data + printedAt;
        data = data + "\nThis data is provided as is. Do not rely on this data for flight planning.";
        // A send intent with a subject and the text body; the single empty recipient leaves the
        // address for the user to fill in.
        emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        String[] recievers = {""};
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recievers);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Pilot Weather METAR/TAF Mail");
        emailIntent.putExtra(Intent.EXTRA_TEXT, data);
        emailIntent.setType("text/html");
        // Without a connection the user confirms before the chooser opens. Both paths catch the
        // exception raised when no app handles the intent and show an alert instead.
        if (!CommonFunctions.checkInternetConnection(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        startActivity(emailIntent);
                    } catch (Exception e) {
                        Log.e(LOG_TAG + "EmailShare", "No Activity found " + e.getMessage());
                        CommonFunctions.showAlert(Aeroweather.this, "Sorry !! There is no email client installed !");
                    }


                }
            });
            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setMessage("Internet Connection Not Present,\nDo you want to continue?");
            builder.show();

        } else {
            try {
                startActivity(emailIntent);
            } catch (Exception e) {
                Log.e(LOG_TAG + "EmailShare", "No Activity found " + e.getMessage());
                CommonFunctions.showAlert(this, "Sorry !! There is no email client installed !");
            }
        }
    }


    /**
     * The dialog cannot be cancelled by touching outside it. "Yes" opens the system location
     * settings and finishes this activity; "No" just closes the dialog, and the progress bar shown
     * by the search stays visible.
     */
    private void buildAlertMessageNoGps() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your Location Service seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        finish();

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();

                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * The header shows the adapter's station count, and any value of zero or below is shown as 0.
     */
    private void setStationcount() {
        if (weatherListAdapter.getStationCount() <= 0) {
            station_list_header_label.setText(currentGroup.name + "(" + 0 + ")");
        } else {
            station_list_header_label.setText(currentGroup.name + "(" + weatherListAdapter.getStationCount() + ")");
        }
    }


    /**
     * Empties both the adapter and the stationlist field, since after a load they can be separate
     * lists, then resets the header count.
     */
    private void onStationsClear() {
        Log.d("stationList", "onStationsClear: " + weatherListAdapter.getCount());
        if (weatherListAdapter != null) {
            weatherListAdapter.clear();
            stationlist.clear();
            this.setStationcount();
        }

    }

    /**
     * Shows the progress bar, then reloads the group's stored stations. For the nearby group it
     * sets each station's distance when a location provider is usable and a fix exists.
     */
    private void onStationReferesh() {
        Log.d("Test_Demo", "onStationReferesh: Aeroweather Invoked");
        long startTime = System.nanoTime();
        runOnUiThread(setProgressBarVisible);
        stationlist = currentGroup.getStations(null);
        if (currentGroup.id == -1) {
            if (currentLocation != null) {
                // Location counts as usable when GPS is on, or when the network provider is on and
                // the network is available.
                if (currentLocation.gps_enabled || (currentLocation.network_enabled && currentLocation.netAvailable)) {
                    if (currentLocation.currentLocation != null) {
                        double latitude = currentLocation.current_lat;
                        double longitude = currentLocation.current_long;
                        if (stationlist != null && stationlist.size() > 0) {
                            for (Station station : stationlist) {
                                double distance = DistanceCalculator.calculateDistance(latitude, longitude, station.Latitude, station.Longitude);
                                station.distance = distance;
                            }
                        }

                    }
                }
            }
        }
        // Joins the codes with commas, adding a comma only once the string is non-empty. For
        // example, stations AAAA and BBBB give "AAAA,BBBB", and an empty group gives "".
        String stationsCodesList = "";
        for (int i = 0; i < stationlist.size(); i++) {
            if (stationsCodesList.trim().length() > 0) stationsCodesList = stationsCodesList + ",";
            stationsCodesList = stationsCodesList + stationlist.get(i).Code;
        }
        Log.d("Test", "onStationReferesh: " + stationsCodesList);
        Log.d("Test_Demo", "onStationReferesh: before entering the async task");
        // Two tasks run on the same codes: METAR (flag true) and TAF (flag false). Both report to
        // this activity, and only the METAR completion rebuilds the list.
        SearchParameter searchParameter = new SearchParameter(stationsCodesList, stationlist, true);
        loadMetar = new MetarLoaderTask(searchParameter, this);
        loadMetar.setLoadCompleteListener(this);
        loadMetar.execute(TaskType.REFRESH_WEATHER_TASK);

        SearchParameter tafParameter = new SearchParameter(stationsCodesList, stationlist, false);
        loadTaf = new TafLoaderTask(tafParameter);
        loadTaf.setLoadCompleteListener(this);
        loadTaf.execute(TaskType.REFRESH_WEATHER_TASK);
        long endTime = System.nanoTime();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(LOG_TAG, "onStart: Invoked_test");
    }

    /**
     * isOnStartup selects the loader constructor that receives the flag. The progress bar is shown
     * first, so on every path that starts no task it stays visible until a later call.
     */
    private void onStationWeatherSearch(boolean isOnStartup) {
        runOnUiThread(setProgressBarVisible);
        Log.v(LOG_TAG, "Checkpoint metarloader onStationWeatherSearch");
        // Nearby group: with a usable provider but no fix yet, nothing loads now, and
        // onLocationFound calls this again when a fix arrives. With no usable provider, the user
        // is asked to enable location services.
        if (currentGroup.id == -1) {
            if (currentLocation != null
                    && (currentLocation.gps_enabled || (currentLocation.network_enabled && currentLocation.netAvailable))) {

                if (currentLocation.currentLocation != null) {
                    SearchParameter searchParameter = new SearchParameter();
                    if (isOnStartup) {
                        loadMetar = new MetarLoaderTask(searchParameter, currentLocation, isOnStartup, this);
                    } else {
                        loadMetar = new MetarLoaderTask(searchParameter, currentLocation, this);
                    }
                    loadMetar.setLoadCompleteListener(this);
                    loadMetar.execute(TaskType.LOAD_NEARBY_WEATHER_TASK);
                }

            } else {
                this.buildAlertMessageNoGps();
            }

        } else {
            // Stored group: codes come from the rows currently in the adapter, not from the
            // stationlist field.
            String stationsCodes = "";
            Log.v(LOG_TAG, "AdapterCount : " + weatherListAdapter.getCount());
            for (int i = 0; i < weatherListAdapter.getCount(); i++) {
                if (stationsCodes.trim().length() > 0) stationsCodes = stationsCodes + ",";
                stationsCodes = stationsCodes + weatherListAdapter.getItem(i).Code;
            }
            SearchParameter searchParameter = new SearchParameter(stationsCodes, stationlist, true);
            loadMetar = new MetarLoaderTask(searchParameter, currentGroup, this);
            loadMetar.setLoadCompleteListener(this);
            loadMetar.execute(TaskType.LOAD_WEATHER_TASK);
        }

    }

    /**
     * Station rows show their code as the header. The drag header row, a FrameLayout, gets no
     * items. If the cast fails, the exception is printed and the menu items are still added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = null;
        RelativeLayout relLayout = null;
        boolean isDragHeader = false;
        View row = null;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            row = ((DragSortItemView) info.targetView).getChildAt(0);
            if (row instanceof RelativeLayout) {
                relLayout = (RelativeLayout) row;
                String stationcode = ((TextView) relLayout.findViewById(R.id.station_code_text)).getText().toString();
                menu.setHeaderTitle(stationcode);
            } else if (row instanceof FrameLayout) {
                isDragHeader = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isDragHeader) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.weather_list_context_menu, menu);
        }
    }

    /**
     * Expects a station row, a RelativeLayout inside the drag item view, whose tag is the
     * adapter's ViewHolder holding the station.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        RelativeLayout row = (RelativeLayout) ((DragSortItemView) info.targetView).getChildAt(0);
        StationWeatherListAdapter.ViewHolder viewHolder = (StationWeatherListAdapter.ViewHolder) row.getTag();
        switch (item.getItemId()) {
            case (R.id.context_menu_item_delete): {
                StationWeather stationWeather = new StationWeather();
                stationWeather.StationCode = viewHolder.station.Code;
                stationWeather.PrimaryKey = viewHolder.station.weatherKey;
                // The station is removed from the current group in storage first, then from the
                // adapter's list, and the count is updated.
                stationWeather.deleteFromGroup(currentGroup.id);
                if (weatherListAdapter != null) {
                    weatherListAdapter.remove(viewHolder.station);
                    weatherListAdapter.notifyDataSetChanged();
                    this.setStationcount();
                }
                // The edit button is kept only while at least two stations remain, the group is not
                // the nearby group (id -1) and it keeps its own order (orderBy 0).
                if (!(weatherListAdapter != null && weatherListAdapter.getStationCount() >= 2) || (currentGroup != null && (currentGroup.id == -1 || currentGroup.orderBy != 0))) {
                    this.stationListEditButton.setVisibility(View.INVISIBLE);
                } else {
                    this.stationListEditButton.setVisibility(View.VISIBLE);
                }

                return true;
            }

            case (R.id.context_menu_item_view): {
                onStationWeatherView(viewHolder.station);
                return true;
            }

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Replaces the adapter with one built on the loaded list, keeping the edit mode flag, and
     * updates the count. Only a refresh stamps the group's last update time. The edit button shows
     * only for a stored group with manual order and two or more stations: three stations in group
     * 5 with orderBy 0 show it, and orderBy 2 hides it.
     */
    public void reflectDataToListView(ArrayList<Station> stationList, TaskType taskType) {
        if (stationList != null) {
            boolean isEditMode = weatherListAdapter != null && weatherListAdapter.isEditMode;
            weatherListAdapter = new StationWeatherListAdapter(this, R.layout.station_list_item, stationList);
            weatherListAdapter.isEditMode = isEditMode;
            weatherListView.setAdapter(weatherListAdapter);
            weatherListAdapter.notifyDataSetChanged();
            this.setStationcount();
            if (taskType == TaskType.REFRESH_WEATHER_TASK) {
                currentGroup.setLastUpdateTime(new Date().toLocaleString());
            }
            if (stationList.size() >= 2 && currentGroup.id != -1 && currentGroup.orderBy == 0) {
                stationListEditButton.setVisibility(View.VISIBLE);
            } else {
                stationListEditButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows the spinner, hides the "updated" label and disables refresh while a load runs.
     */
    private Runnable setProgressBarVisible = new Runnable() {

        public void run() {
            station_list_progress_bar.setVisibility(View.VISIBLE);
            station_list_updated_label.setVisibility(View.GONE);
            station_list_refresh_button.setEnabled(false);
        }
    };

    /**
     * Reverses setProgressBarVisible and sorts by the group's order. onMetarLoadComplete posts it
     * right after the rebuild runnable, and both go through runOnUiThread in that order, so the
     * sort acts on the newly installed adapter.
     */
    private Runnable setProgressBarGone = new Runnable() {

        public void run() {
            station_list_progress_bar.setVisibility(View.GONE);
            station_list_updated_label.setVisibility(View.VISIBLE);
            station_list_refresh_button.setEnabled(true);
            if (weatherListAdapter.getCount() <= 0) {
                station_list_updated_label.setText("no stations defined");
            } else {
                station_list_updated_label.setText(String.format(getResources().getString(R.string.station_list_updated_label),
                        (currentGroup.last_update != null) ? currentGroup.last_update : "--"));
            }
            // 1 sorts by ICAO code, 2 by station and 3 by country; 0 keeps the stored sequence
            // untouched.
            if (currentGroup.orderBy == 1) {
                weatherListAdapter.sort(new CompareICAO());
            } else if (currentGroup.orderBy == 2) {
                weatherListAdapter.sort(new CompareStation());
            } else if (currentGroup.orderBy == 3) {
                weatherListAdapter.sort(new CompareCountry());
            }

            weatherListAdapter.notifyDataSetChanged();


        }
    };

    @Override
    public void onMetarLoaded(Enums.WeatherSource source) {
    }

    @Override
    public void onMetarLoadedDemo(ArrayList<Station> stationList, Enums.WeatherSource source) {
    }

    /**
     * Loader callbacks may come from a worker thread, so the list rebuild and hiding the progress
     * bar are both moved to the UI thread.
     */
    @Override
    public void onMetarLoadComplete(final ArrayList<Station> stationList, final TaskType taskType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reflectDataToListView(stationList, taskType);
            }
        });
        runOnUiThread(setProgressBarGone);
    }

    @Override
    public void onTafLoadComplete(final ArrayList<Station> stationList, final TaskType taskType) {
    }

    @Override
    public void onStationFound(Station station) {
        // Calls notify directly, without runOnUiThread, so it has to be invoked on the UI thread.
        this.weatherListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStationMetarLoaded(Station station) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                weatherListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onStationTafLoaded(Station station) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                weatherListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onTafLoaded(final Enums.WeatherSource source) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A TAF load reporting SOURCE2 also ends the progress display, in addition to
                // refreshing the rows.
                if (source == Enums.WeatherSource.SOURCE2) {
                    runOnUiThread(setProgressBarGone);
                }
                weatherListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Dragging starts on touch down on each row's handle. Removal is switched off, so the
     * fling-remove mode set here has no effect, and sorting is enabled from the start.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.station_list_row_handle);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DOWN);
        controller.setRemoveMode(DragSortController.FLING_REMOVE);
        return controller;
    }

    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // Moves the item inside the adapter only. For example, dropping from 0 to 2 on
                    // A,B,C removes A, leaving B,C, then inserts it at 2, giving B,C,A.
                    if (from != to) {
                        Station item = weatherListAdapter.getItem(from);
                        weatherListAdapter.remove(item);
                        weatherListAdapter.insert(item, to);
                    }
                }
            };

    private DragSortListView.RemoveListener onRemove =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    if (weatherListAdapter != null) {
                        // Removes the row at the given position from the adapter; storage is not
                        // touched here.
                        weatherListAdapter.remove(weatherListAdapter.getItem(which));
                    }
                }
            };

    /**
     * Toggles edit mode. Entering it enables sorting, removes the context menu so long presses
     * open nothing, and dims the share and add buttons. Leaving it reverses these and stores each
     * row's 1-based position, so B,C,A saves B=1, C=2 and A=3.
     */
    public void onEditButtonClicked() {
        if (weatherListAdapter == null) return;
        if (weatherListAdapter.isEditMode == true) {
            weatherListAdapter.isEditMode = false;
            if (mController != null) mController.setSortEnabled(false);
            station_list_share_button.startAnimation(enableAnimation);
            if (stationListAddButton != null)
                stationListAddButton.startAnimation(enableAnimation);
            if (currentGroup.id != -1) this.registerForContextMenu(weatherListView);
            ((TextView) this.stationListEditButton).setText(getResources().getString(R.string.edit));
            for (int i = 0; i < weatherListAdapter.getCount(); i++) {
                Station station = weatherListAdapter.getItem(i);
                if (currentGroup != null)
                    currentGroup.updateStationSequence(station.Code, i + 1);
            }

        } else {
            if (mController != null) mController.setSortEnabled(true);
            weatherListAdapter.isEditMode = true;
            ((TextView) this.stationListEditButton).setText(getResources().getString(R.string.done));
            this.unregisterForContextMenu(weatherListView);
            station_list_share_button.startAnimation(disableAnimation);
            if (stationListAddButton != null)
                stationListAddButton.startAnimation(disableAnimation);
        }
        weatherListAdapter.notifyDataSetChanged();
    }


    @Override
    public void onBackPressed() {
        Log.d("Test_Demo", "onBackPressed: Aeroweather Invoked");
        Log.d("Invoked", "onBackPressed: Button");

        // Back in edit mode only leaves edit mode and keeps the screen open. Unlike the edit
        // button, this path writes no new sequence to the group.
        if (this.weatherListAdapter != null && this.weatherListAdapter.isEditMode) { // click on done
            this.weatherListAdapter.isEditMode = false;
            try {     // leave edit mode instead of closing the screen
                station_list_share_button.startAnimation(enableAnimation);
                if (stationListAddButton != null)
                    stationListAddButton.startAnimation(enableAnimation);
                this.registerForContextMenu(weatherListView);
                ((TextView) this.stationListEditButton).setText(getResources().getString(R.string.edit));
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.weatherListAdapter.notifyDataSetChanged();
        } else {
            // Pops any fragment from the back stack, then lets the activity handle back as usual.
            getFragmentManager().popBackStackImmediate();
            super.onBackPressed();
        }
    }

    /**
     * Location permission and its request code, used by onLocationPermissionRequired and checked
     * in onPermissionsGranted.
     */
    private static final String LOCATION_PERMISSION =
            Manifest.permission.ACCESS_FINE_LOCATION;

    private static final int RC_LOCATION_PERMISSION = 123;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy: Invoked_test");
        // Stops location updates for the nearby group. The push listener is cleared only while it
        // still points to this instance, so a registration made by another instance survives.
        if (currentLocation != null) {
            currentLocation.close();
        }
        if (((AeroweatherApplication) getApplication()).getPushNotificationListener() == this) {
            ((AeroweatherApplication) getApplication()).setPushNotificationListener(null);
        }
    }

    @Override
    public void onLocationFound(Location location) {
        // Each fix reruns the nearby search, using the startup flag when load-on-startup is set;
        // stored groups ignore location.
        if (currentGroup.id == -1) {
            if (PreferenceLoader.getInstance().loadDataOnStartup()) {
                this.onStationWeatherSearch(true);
            } else {
                this.onStationWeatherSearch(false);
            }

        }
    }


    @Override
    public boolean onSearchRequested() {
        // Reports the search key as handled, so no system search UI opens.
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(LOG_TAG, "onStop: Invoked_test");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume: Invoked_test");
        Log.d(LOG_TAG, "onResume: Test for pro version " + AeroweatherApplication.isProFeatureEnabled());

        // Free version: a smart banner is added to the container. Pro version: the container is
        // emptied and its minimum height reset to 0.
        FrameLayout bannerAdcontainer = (FrameLayout) findViewById(R.id.bannerad_container);


        if (bannerAdcontainer != null) {
            if (!AeroweatherApplication.isProFeatureEnabled()) {
                AdUtils.addSmartBanner(bannerAdcontainer);

            } else {
                bannerAdcontainer.setMinimumHeight(0);
                bannerAdcontainer.removeAllViews();
            }
        }


        if (this.weatherListAdapter != null) {
            // Passes the current pro state to the adapter and redraws, so a purchase made
            // elsewhere shows when the screen returns.
            weatherListAdapter.setPremiumPurchased(AeroweatherApplication.isProFeatureEnabled());
            this.weatherListAdapter.notifyDataSetChanged();
        }
        if (AeroweatherApplication.isProFeatureEnabled() && station_list_share_button != null) {
            station_list_share_button.setBackgroundResource(R.drawable.ic_action_share); // for share
        }
        ((AeroweatherApplication) getApplication()).setPushNotificationListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(LOG_TAG, "onPause: Invoked_test");
        // Free version only: keeps the container at the loaded banner's height, so its space is
        // held while the banner is off screen.
        if (!AeroweatherApplication.isProFeatureEnabled()) {
            FrameLayout bannerAdcontainer = (FrameLayout) findViewById(R.id.bannerad_container);

            if (bannerAdcontainer != null) {
                if (AdUtils.isSmartBannerAdLoaded) {
                    bannerAdcontainer.setMinimumHeight(AdUtils.getSmartBannerAdView(this).getHeight());
                }
            }
        }
    }

    @Override
    public void onNotificationReceived(Bundle bundle) {
        // A notification received while this screen is registered is shown immediately as a
        // dialog.
        AeroweatherApplication.showPushnotificationDialog(Aeroweather.this, bundle);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.main_menu_item_settings:
                startActivityForResult(new Intent(this, PreferencesScreenActivity.class), SETTINGS_PAGE);

                return true;
            // "Yes" clears the list and deletes all of the group's stations, then resets and hides
            // the edit button. If edit mode is still on, it also leaves it without saving a
            // sequence.
            case R.id.main_menu_item_clear:
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onStationsClear();
                        currentGroup.deleteallStations();
                        if (stationListEditButton != null) {
                            ((TextView) stationListEditButton).setText(getResources().getString(R.string.edit));
                            stationListEditButton.setVisibility(View.INVISIBLE);

                            if (weatherListAdapter != null && weatherListAdapter.isEditMode) {
                                weatherListAdapter.isEditMode = false;
                                if (mController != null) mController.setSortEnabled(false);
                                station_list_share_button.startAnimation(enableAnimation);
                                if (stationListAddButton != null)
                                    stationListAddButton.startAnimation(enableAnimation);
                                if (currentGroup.id != -1)
                                    Aeroweather.this.registerForContextMenu(weatherListView);
                            }
                        }
                        dialog.dismiss();

                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                builder.setMessage("This will remove all your stations, are you sure?");
                builder.show();

                // This runs as soon as the dialog is shown, before the user answers, so edit mode
                // ends whether the answer is Yes or No.
                try { // leave edit mode if it is enabled
                    if (weatherListAdapter != null) {
                        weatherListAdapter.isEditMode = false;
                        weatherListAdapter.notifyDataSetChanged();
                        if (stationListEditButton != null) {
                            ((TextView) stationListEditButton).setText(getResources().getString(R.string.edit));
                        }
                        station_list_share_button.startAnimation(enableAnimation);
                        if (stationListAddButton != null)
                            stationListAddButton.startAnimation(enableAnimation);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.main_menu_item_help:
                startActivity(new Intent(this, Help.class));
                return true;

            case R.id.main_menu_item_send:
                // Shares through the menu in both versions, without checking the pro flag that the
                // bottom button uses.
                shareWeatherData();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
