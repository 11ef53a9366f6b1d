/*
 * Finds stations as the user types and lets them tick several stations to add to a group. Each
 * edit reruns search, which replaces foundStations and the list adapter and then restores the
 * ticks from pickedStations. Because ticks are kept by station code, a station ticked under one
 * search text stays ticked when a later search shows it again. Pressing add saves every ticked
 * station to the group and closes the screen.
 */
package nl.belnotro.aeroweather.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.StationWeather;

/**
 * Lists the stations whose ICAO code, IATA code or name holds the typed text. A tap ticks a
 * station on or off; ticks stay while the text changes. The add button adds the ticked stations
 * to the group "groupid" and returns RESULT_OK.
 */
public class StationSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView lvStations;
    /**
     * Index-aligned with the list rows, so a row position looks up its station here.
     */
    private ArrayList<Station> foundStations = new ArrayList<Station>();
    /**
     * Keyed by station code and ordered by first tick, so stations are added in the order they
     * were picked.
     */
    private final LinkedHashMap<String, Station> pickedStations = new LinkedHashMap<String, Station>();
    /**
     * Group that picked stations join; 0 when the intent has no "groupid".
     */
    private int groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_search);
        groupId = getIntent().getIntExtra("groupid", 0);
        lvStations = findViewById(R.id.station_search_list);
        // Multiple-choice mode makes the ListView itself keep each row's checked state.
        lvStations.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lvStations.setOnItemClickListener(this);
        EditText searchText = findViewById(R.id.station_search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        findViewById(R.id.station_search_add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPickedStations();
                finish();
            }
        });
    }

    private void search(String text) {
        // Empty text shows an empty list without running a search.
        foundStations = text.isEmpty() ? new ArrayList<Station>() : Station.searchStations(text);
        ArrayList<String> rows = new ArrayList<String>();
        for (Station station : foundStations) {
            rows.add(station.Code + "  " + station.iata + "  " + station.Name);
        }
        // A new adapter clears the rows' checked states, so they are set again from pickedStations
        // right after.
        lvStations.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        for (int i = 0; i < foundStations.size(); i++) {
            lvStations.setItemChecked(i, pickedStations.containsKey(foundStations.get(i).Code));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Station station = foundStations.get(position);
        // In multiple-choice mode the ListView flips the row's checked state before calling this
        // listener, so isItemChecked already gives the new state.
        if (lvStations.isItemChecked(position)) {
            pickedStations.put(station.Code, station);
        } else {
            pickedStations.remove(station.Code);
        }
    }

    /** As NearByStationListActivity adds: a kept station is linked to the group, a new one saved. */
    private void addPickedStations() {
        for (Station station : pickedStations.values()) {
            StationWeather stationWeather = new StationWeather();
            stationWeather.Station = station;
            stationWeather.StationId = station.PrimaryKey;
            stationWeather.StationCode = station.Code;
            stationWeather.StationName = station.Name;
            stationWeather.Mygroupid = groupId;
            // A station stored for some group is only linked to this group if it is not already in
            // it, and a station stored nowhere is saved as new.
            if (stationWeather.isStationAlreadyAdded(station.PrimaryKey)) {
                if (!stationWeather.isStationAlreadyAdded(station.PrimaryKey, groupId)) {
                    stationWeather.savetoGroup();
                }
            } else {
                stationWeather.save();
            }
            // The result becomes RESULT_OK only when at least one station was ticked, so with no
            // ticks it stays unset.
            setResult(RESULT_OK);
        }
    }
}
