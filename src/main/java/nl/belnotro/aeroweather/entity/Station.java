package nl.belnotro.aeroweather.entity;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import nl.belnotro.aeroweather.parsing.converters.DistanceConverter;

/**
 * An airport of the station data, with its last weather. PrimaryKey is its row in the station
 * table, weatherKey its row in the weather table (0 when none is stored).
 */
public class Station implements Parcelable {

    public int PrimaryKey;
    public String Code;
    public String Name;
    public String iata;
    public String Country;
    public double Latitude;
    public double Longitude;
    public double distance;
    public int weatherKey;
    public boolean isSelected;
    public ArrayList<Station> nearbyStations;
    public Metar currentMetar;
    public Taf taf;

    public Station() {
    }

    /**
     * The stored stations within the given number of degrees of latitude and of longitude of the
     * station, the station itself among them, each with its distance in km. The context is not
     * read (the only caller passes null): the database is that of CommonFunctions.getContext().
     */
    public ArrayList<Station> getAllNearByStations(Context context, Station station, double degrees) {
        return StationDatabase.query("SELECT _id, code, iata, name, country, latitude, longitude FROM station"
                + " WHERE latitude BETWEEN ? AND ? AND longitude BETWEEN ? AND ?", c -> {
            ArrayList<Station> stations = new ArrayList<Station>();
            while (c.moveToNext()) {
                Station nearby = fromCursor(c);
                nearby.distance = DistanceConverter.calculateDistance(station.Latitude, station.Longitude,
                        nearby.Latitude, nearby.Longitude, DistanceConverter.KILOMETERS);
                stations.add(nearby);
            }
            return stations;
        }, String.valueOf(station.Latitude - degrees), String.valueOf(station.Latitude + degrees),
                String.valueOf(station.Longitude - degrees), String.valueOf(station.Longitude + degrees));
    }

    /** The stations whose ICAO code, IATA code or name holds the text, by code. */
    public static ArrayList<Station> searchStations(String text) {
        String like = "%" + text + "%";
        return StationDatabase.query("SELECT _id, code, iata, name, country, latitude, longitude FROM station"
                + " WHERE code LIKE ? OR iata LIKE ? OR name LIKE ? ORDER BY code", c -> {
            ArrayList<Station> stations = new ArrayList<Station>();
            while (c.moveToNext()) {
                stations.add(fromCursor(c));
            }
            return stations;
        }, like, like, like);
    }

    /** Stores the note of a station; only restore writes notes. */
    public void saveNotesFromBackup(String icao, String notes) {
        StationDatabase.execute("INSERT OR REPLACE INTO notes (icao, notes) VALUES (?, ?)", icao, notes);
    }

    /** A station from the columns _id, code, iata, name, country, latitude, longitude (in this order). */
    static Station fromCursor(Cursor c) {
        Station station = new Station();
        station.PrimaryKey = c.getInt(0);
        station.Code = c.getString(1);
        station.iata = c.getString(2);
        station.Name = c.getString(3);
        station.Country = c.getString(4);
        station.Latitude = c.getDouble(5);
        station.Longitude = c.getDouble(6);
        return station;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(PrimaryKey);
        out.writeString(Code);
        out.writeString(Name);
        out.writeString(iata);
        out.writeString(Country);
        out.writeDouble(Latitude);
        out.writeDouble(Longitude);
        out.writeDouble(distance);
        out.writeInt(weatherKey);
        out.writeInt(isSelected ? 1 : 0);
        out.writeString(currentMetar == null ? null : currentMetar.MetarRawString);
        out.writeString(currentMetar == null ? null : currentMetar.metarRawStringPrevious);
        out.writeString(taf == null ? null : taf.rawString);
    }

    public static final Creator<Station> CREATOR = new Creator<Station>() {
        @Override
        public Station createFromParcel(Parcel in) {
            Station station = new Station();
            station.PrimaryKey = in.readInt();
            station.Code = in.readString();
            station.Name = in.readString();
            station.iata = in.readString();
            station.Country = in.readString();
            station.Latitude = in.readDouble();
            station.Longitude = in.readDouble();
            station.distance = in.readDouble();
            station.weatherKey = in.readInt();
            station.isSelected = in.readInt() == 1;
            String metar = in.readString();
            String previous = in.readString();
            String taf = in.readString();
            if (metar != null) {
                station.currentMetar = new Metar();
                station.currentMetar.MetarRawString = metar;
                station.currentMetar.metarRawStringPrevious = previous;
            }
            if (taf != null) {
                station.taf = new Taf();
                station.taf.setRawString(taf);
            }
            return station;
        }

        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }
    };
}
