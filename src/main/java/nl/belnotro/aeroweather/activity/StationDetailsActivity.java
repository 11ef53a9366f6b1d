/*
 * Shows the details of the station left in CommonFunctions.selectedStation, using the METAR in
 * CommonFunctions.SelectedStationWeather and the station's own TAF. Both are shown raw and decoded
 * through AeroweatherParser, and fromHtml flattens the parser's table markup into text. The nearby
 * button lists close stations for the group taken from the intent. Its OK result is passed back to
 * the caller so the caller can react to added stations.
 */
package nl.belnotro.aeroweather.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Country;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.parsing.AeroweatherParser;
import nl.belnotro.aeroweather.utils.CommonFunctions;

/**
 * CommonFunctions.selectedStation with its METAR (CommonFunctions.SelectedStationWeather) and TAF,
 * raw and decoded, and its flight rules. The buttons lead on to its nearby stations (to add them
 * to the group of the intent; RESULT_OK when any were added) and to its map.
 */
public class StationDetailsActivity extends BaseActivity {

    /**
     * Request code that lets onActivityResult recognise the nearby-stations screen's answer.
     */
    private static final int NEARBY_STATIONS = 49;
    private Station station;
    private Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_details);
        // The caller must set this shared selection before starting the screen, because nothing in
        // the intent names the station.
        station = CommonFunctions.selectedStation;
        // Passed through unchanged to the nearby screen so stations can be added to this group.
        group = getIntent().getParcelableExtra("group");
        // Both raw strings are trimmed before being parsed and formatted below.
        String metar = CommonFunctions.SelectedStationWeather.MetarRawString.trim();
        String taf = station.taf.rawString.trim();

        ((TextView) findViewById(R.id.station_details_code)).setText(station.Code);
        ((TextView) findViewById(R.id.station_details_name)).setText(station.Name);
        ((TextView) findViewById(R.id.station_details_country)).setText(Country.getCountryName(station.Country));
        ((TextView) findViewById(R.id.station_details_flight_rules)).setText(AeroweatherParser.parseFlightRules(metar));
        ((TextView) findViewById(R.id.station_details_metar_raw)).setText(fromHtml(AeroweatherParser.formatRawData(metar, true)));
        ((TextView) findViewById(R.id.station_details_metar_decoded)).setText(fromHtml(AeroweatherParser.parseMetarString(metar, true)));
        ((TextView) findViewById(R.id.station_details_taf_raw)).setText(fromHtml(AeroweatherParser.formatRawData(taf, true)));
        ((TextView) findViewById(R.id.station_details_taf_decoded)).setText(fromHtml(AeroweatherParser.parseMetarString(taf, false)));

        findViewById(R.id.station_details_nearby_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNearbyStations();
            }
        });
        // The map screen is not told the station by its intent; it is left in the application's
        // current station first.
        findViewById(R.id.station_details_map_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AeroweatherApplication) getApplication()).setCurrentStation(station);
                startActivity(new Intent(StationDetailsActivity.this, StationMapFragmentActivity.class));
            }
        });
    }

    /** The parser's markup as text: each table row a line, cells apart. */
    private static Spanned fromHtml(String html) {
        // Html.fromHtml hands tags it does not handle, such as tr and td, to this handler. So
        // "<tr><td>Wind</td><td>10 kt</td></tr>" becomes "Wind 10 kt " followed by a line break.
        return Html.fromHtml(html, null, (opening, tag, output, xmlReader) -> {
            if (!opening && tag.equals("tr")) {
                output.append('\n');
            } else if (!opening && tag.equals("td")) {
                output.append(' ');
            }
        });
    }

    /** NearByStationListActivity lists the selected station's nearbyStations, the station itself left out. */
    private void showNearbyStations() {
        // The returned list may contain the selected station itself, which the loop below takes
        // out.
        ArrayList<Station> nearbyStations = station.getAllNearByStations(null, station, 2D);
        for (Station nearby : nearbyStations) {
            if (nearby.Code.equals(station.Code)) {
                // Only the first entry with the same code is removed, and breaking right after
                // removal keeps the for-each iterator from being advanced over a changed list.
                nearbyStations.remove(nearby);
                break;
            }
        }
        // The list travels on the shared station object, while the intent carries only the code
        // and the group.
        station.nearbyStations = nearbyStations;
        Intent intent = new Intent(this, NearByStationListActivity.class);
        intent.putExtra("stationcode", station.Code);
        intent.putExtra("group", group);
        startActivityForResult(intent, NEARBY_STATIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relays a successful add to whoever opened this screen; any other answer leaves this
        // screen's result as it was.
        if (requestCode == NEARBY_STATIONS && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }
}
