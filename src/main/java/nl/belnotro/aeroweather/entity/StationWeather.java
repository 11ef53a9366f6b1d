package nl.belnotro.aeroweather.entity;

import android.database.Cursor;

/**
 * A station the user keeps (a row of the weather table, PrimaryKey = Station.weatherKey) with its
 * last weather, or, for the ...FromBackup and group methods, its place in group Mygroupid.
 * StationId is the station's row in the station table (Station.PrimaryKey).
 */
public class StationWeather {

    public Station Station;
    public int StationId;
    public String StationCode;
    public String StationName;
    public int Mygroupid;
    public int PrimaryKey;
    public String MetarRawString;
    public String TafRawString;
    public String metarRawStringPrevious;
    public double TimeDifferenceInHours;
    public int sequence;

    public StationWeather() {
    }

    /** Whether the station is kept, in any group or none. */
    public boolean isStationAlreadyAdded(int stationId) {
        return StationDatabase.query("SELECT 1 FROM weather w JOIN station s ON s.code = w.code WHERE s._id = ?",
                Cursor::moveToFirst, String.valueOf(stationId));
    }

    /** Whether the station is in the group. */
    public boolean isStationAlreadyAdded(int stationId, int groupId) {
        return StationDatabase.query("SELECT 1 FROM group_station gs JOIN station s ON s.code = gs.code"
                + " WHERE s._id = ? AND gs.gid = ?", Cursor::moveToFirst, String.valueOf(stationId), String.valueOf(groupId));
    }

    /** Puts the kept station StationCode at the end of group Mygroupid. */
    public void savetoGroup() {
        StationDatabase.execute("INSERT INTO group_station (code, gid, sequence)"
                + " SELECT ?, ?, COALESCE(MAX(sequence), 0) + 1 FROM group_station WHERE gid = ?", StationCode, Mygroupid, Mygroupid);
    }

    /** Keeps a station that is not kept yet and puts it at the end of group Mygroupid. */
    public void save() {
        StationDatabase.execute("INSERT INTO weather (station_id, code, name, metar, taf, metar_previous, time_diff)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?)", StationId, StationCode, StationName, MetarRawString, TafRawString,
                metarRawStringPrevious, TimeDifferenceInHours);
        savetoGroup();
    }

    /**
     * Stores the station's last weather after a refresh, keeping the station if it is not kept yet.
     * A null report leaves its stored one, so METAR and TAF loads store their own parts.
     */
    public void saveWeather() {
        StationDatabase.execute("INSERT INTO weather (station_id, code, name) SELECT _id, code, name FROM station"
                + " WHERE code = ? AND code NOT IN (SELECT code FROM weather)", StationCode);
        StationDatabase.execute("UPDATE weather SET metar = COALESCE(?, metar), taf = COALESCE(?, taf),"
                        + " metar_previous = COALESCE(?, metar_previous), time_diff = ? WHERE code = ?",
                MetarRawString, TafRawString, metarRawStringPrevious, TimeDifferenceInHours, StationCode);
    }

    /** Takes the station StationCode out of the group, keeping its weather. */
    public void deleteFromGroupOnly(int groupId) {
        StationDatabase.execute("DELETE FROM group_station WHERE gid = ? AND code = ?", groupId, StationCode);
    }

    /**
     * Takes the station StationCode out of the group; when no group holds it any more, its weather
     * row PrimaryKey goes too.
     */
    public void deleteFromGroup(int groupId) {
        deleteFromGroupOnly(groupId);
        StationDatabase.execute("DELETE FROM weather WHERE _id = ? AND code NOT IN (SELECT code FROM group_station)", PrimaryKey);
    }

    /** Stores a weather row of a backup under its own id. */
    public void saveWeatherFromBackup() {
        StationDatabase.execute("INSERT OR REPLACE INTO weather (_id, station_id, code, name, metar, taf, metar_previous, time_diff)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", PrimaryKey, StationId, StationCode, StationName, MetarRawString,
                TafRawString, metarRawStringPrevious, TimeDifferenceInHours);
    }

    /** Stores a group place of a backup under its own id. */
    public void saveStationFromBackup() {
        StationDatabase.execute("INSERT OR REPLACE INTO group_station (_id, code, gid, sequence) VALUES (?, ?, ?, ?)",
                PrimaryKey, StationCode, Mygroupid, sequence);
    }
}
