package nl.belnotro.aeroweather.entity;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A stored group of stations. orderBy: 0 the stored sequence, 1 ICAO code, 2 station name,
 * 3 country. Id -1 is the nearby group (NearbyGroup).
 */
public class Group implements Parcelable {

    /** The station columns that Station.fromCursor reads, then the stored weather. */
    static final String STATIONS_WITH_WEATHER = "SELECT s._id, s.code, s.iata, s.name, s.country, s.latitude, s.longitude,"
            + " w._id, w.metar, w.metar_previous, w.taf FROM station s LEFT JOIN weather w ON w.code = s.code";
    private static final String[] ORDER = {"gs.sequence", "s.code", "s.name COLLATE NOCASE", "s.country"};

    public int id;
    public String name;
    public int stationCount;
    public String last_update;
    public int orderBy;
    public int sequenceOrder;

    public Group() {
    }

    /**
     * Fills this group from the stored group with that id. Without one (Aeroweather opened
     * without extras asks for 0) it takes the first stored group.
     */
    public Group getGroupWithId(int groupId) {
        id = groupId;
        return StationDatabase.query("SELECT _id, name, orderBy, last_update, sequenceOrder,"
                + " (SELECT COUNT(*) FROM group_station WHERE gid = groups._id)"
                + " FROM groups ORDER BY _id = ? DESC, sequenceOrder, _id LIMIT 1", c -> {
            if (c.moveToFirst()) {
                id = c.getInt(0);
                name = c.getString(1);
                orderBy = c.getInt(2);
                last_update = c.getString(3);
                sequenceOrder = c.getInt(4);
                stationCount = c.getInt(5);
            }
            return this;
        }, String.valueOf(groupId));
    }

    /**
     * The group's stations in the group's order, each with its stored weather ("--" where there
     * is none). The context is not read: the database is that of CommonFunctions.getContext().
     */
    public ArrayList<Station> getStations(Context context) {
        return StationDatabase.query(STATIONS_WITH_WEATHER + " JOIN group_station gs ON gs.code = s.code"
                + " WHERE gs.gid = ? ORDER BY " + ORDER[orderBy] + ", gs.sequence", Group::readStations, String.valueOf(id));
    }

    /** The stations of a STATIONS_WITH_WEATHER query. */
    static ArrayList<Station> readStations(Cursor c) {
        ArrayList<Station> stations = new ArrayList<Station>();
        while (c.moveToNext()) {
            Station station = Station.fromCursor(c);
            station.weatherKey = c.getInt(7);
            station.currentMetar = new Metar();
            station.taf = new Taf();
            if (!c.isNull(8)) station.currentMetar.MetarRawString = c.getString(8);
            if (!c.isNull(9)) station.currentMetar.metarRawStringPrevious = c.getString(9);
            if (!c.isNull(10)) station.taf.setRawString(c.getString(10));
            stations.add(station);
        }
        return stations;
    }

    public void setLastUpdateTime(String time) {
        last_update = time;
        StationDatabase.execute("UPDATE groups SET last_update = ? WHERE _id = ?", time, id);
    }

    /** Gives the station its place (1-based) in this group. */
    public void updateStationSequence(String code, int seq) {
        StationDatabase.execute("UPDATE group_station SET sequence = ? WHERE gid = ? AND code = ?", seq, id, code);
    }

    /** Takes every station out of this group. */
    public void deleteallStations() {
        StationDatabase.execute("DELETE FROM group_station WHERE gid = ?", id);
        stationCount = 0;
    }

    /** Wipes groups, their stations, the stored weather and the notes, so that a restore replaces them. */
    public void deleteallGroups() {
        for (String table : new String[]{"groups", "group_station", "weather", "notes"}) {
            StationDatabase.execute("DELETE FROM " + table);
        }
    }

    /** Stores this group under its own id. */
    public void saveFromBackup() {
        StationDatabase.execute("INSERT OR REPLACE INTO groups (_id, name, orderBy, last_update, sequenceOrder)"
                + " VALUES (?, ?, ?, ?, ?)", id, name, orderBy, last_update, sequenceOrder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(name);
        out.writeInt(stationCount);
        out.writeString(last_update);
        out.writeInt(orderBy);
        out.writeInt(sequenceOrder);
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            Group group = new Group();
            group.id = in.readInt();
            group.name = in.readString();
            group.stationCount = in.readInt();
            group.last_update = in.readString();
            group.orderBy = in.readInt();
            group.sequenceOrder = in.readInt();
            return group;
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
