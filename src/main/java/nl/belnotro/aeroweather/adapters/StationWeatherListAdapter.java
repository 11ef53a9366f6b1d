package nl.belnotro.aeroweather.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.parsing.AeroweatherParser;

/**
 * The rows of the station list: code, flight rules, name, METAR and TAF of each station. In edit
 * mode each row shows its drag handle.
 */
public class StationWeatherListAdapter extends ArrayAdapter<Station> {

    public boolean isEditMode;
    private boolean premiumPurchased;
    private final int resource;

    public StationWeatherListAdapter(Context context, int resource, ArrayList<Station> stations) {
        super(context, resource, stations);
        this.resource = resource;
    }

    /** The row's views and its station; the tag of the row's RelativeLayout. */
    public static class ViewHolder {
        public Station station;
        TextView code, flightRules, name, metar, taf;
        View handle;
    }

    public int getStationCount() {
        return getCount();
    }

    /** Told the pro state on every resume; the rows of this build are the same either way. */
    public void setPremiumPurchased(boolean premiumPurchased) {
        this.premiumPurchased = premiumPurchased;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.code = row.findViewById(R.id.station_code_text);
            holder.flightRules = row.findViewById(R.id.station_flight_rules_text);
            holder.name = row.findViewById(R.id.station_name_text);
            holder.metar = row.findViewById(R.id.station_metar_text);
            holder.taf = row.findViewById(R.id.station_taf_text);
            holder.handle = row.findViewById(R.id.station_list_row_handle);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        Station station = getItem(position);
        holder.station = station;
        holder.code.setText(station.iata != null ? station.Code + "/" + station.iata : station.Code);
        holder.name.setText(station.Name);
        String metar = station.currentMetar != null ? station.currentMetar.MetarRawString.trim() : "--";
        holder.metar.setText(metar);
        holder.taf.setText(station.taf != null ? station.taf.rawString.trim() : "--");
        holder.flightRules.setText(metar.equals("--") ? "" : AeroweatherParser.parseFlightRules(metar));
        holder.handle.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        return row;
    }
}
