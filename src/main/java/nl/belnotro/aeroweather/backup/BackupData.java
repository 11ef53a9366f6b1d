/*
 * Collects the user's groups, group-station links, stored weather and notes from four database
 * queries into lists of small backup records. It then serializes the whole object into one file in
 * the app's files folder. Each query callback reads its columns by index in SELECT order, and the
 * getters hand out the same lists for reading a backup back in.
 */
package nl.belnotro.aeroweather.backup;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import nl.belnotro.aeroweather.entity.StationDatabase;
import nl.belnotro.aeroweather.utils.CommonFunctions;

/**
 * The user's data as one serialized object in a ".aaw" file: the groups, the stations of each
 * group, the stored weather and the notes. BackupRestore reads it back through a filter that
 * admits only classes of this package, of java.lang and of java.util, so the fields keep to those.
 */
public class BackupData implements Serializable {

    /**
     * Fixed so files written earlier still deserialize; a different value makes older backup files
     * fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * A single fixed name, so each export overwrites the previous file.
     */
    private static final String FILE_NAME = "PilotWeatherBackup.aaw";

    /**
     * The lists are only appended to, so each call on the same object adds the rows again; build a
     * new instance per export.
     */
    private ArrayList<WeatherBackup> weatherList = new ArrayList<WeatherBackup>();
    private ArrayList<StationBackup> stationList = new ArrayList<StationBackup>();
    private ArrayList<GroupBackup> groupList = new ArrayList<GroupBackup>();
    private ArrayList<NotesBackup> notesList = new ArrayList<NotesBackup>();

    public BackupData() {
    }

    /** Reads the data from the database, writes it to the backup file in the app's files and returns the file's uri. */
    public Uri generateFileFromUserData() throws IOException {
        // Each callback walks its cursor to the end and returns null, since its rows are stored in
        // the fields.
        StationDatabase.query("SELECT _id, station_id, code, name, metar, taf, time_diff, metar_previous FROM weather", c -> {
            while (c.moveToNext()) {
                WeatherBackup weather = new WeatherBackup();
                weather.id = c.getInt(0);
                weather.stationId = c.getInt(1);
                weather.code = c.getString(2);
                weather.name = c.getString(3);
                weather.metarRawString = c.getString(4);
                weather.tafRawString = c.getString(5);
                // time_diff is read as a double; the other numeric columns are ints.
                weather.timeDiff = c.getDouble(6);
                weather.prevMetarRawString = c.getString(7);
                weatherList.add(weather);
            }
            return null;
        });
        // Each row links a station code to a group id, with its place in that group's order.
        StationDatabase.query("SELECT _id, code, gid, sequence FROM group_station", c -> {
            while (c.moveToNext()) {
                StationBackup station = new StationBackup();
                station.id = c.getInt(0);
                station.code = c.getString(1);
                station.gid = c.getInt(2);
                station.sequence = c.getInt(3);
                stationList.add(station);
            }
            return null;
        });
        StationDatabase.query("SELECT _id, name, orderBy, last_update, sequenceOrder FROM groups", c -> {
            while (c.moveToNext()) {
                GroupBackup group = new GroupBackup();
                group.id = c.getInt(0);
                group.name = c.getString(1);
                group.orderBy = c.getInt(2);
                group.last_update = c.getString(3);
                group.sequenceOrder = c.getInt(4);
                groupList.add(group);
            }
            return null;
        });
        // Notes are keyed by ICAO code and not by a row id.
        StationDatabase.query("SELECT icao, notes FROM notes", c -> {
            while (c.moveToNext()) {
                NotesBackup notes = new NotesBackup();
                notes.icao = c.getString(0);
                notes.notes = c.getString(1);
                notesList.add(notes);
            }
            return null;
        });
        // Needs the context that CommonFunctions.setContext stored.
        File file = new File(CommonFunctions.getContext().getFilesDir(), FILE_NAME);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            // Writes this object with all four lists, so every record class must itself be
            // serializable.
            out.writeObject(this);
        }
        return Uri.fromFile(file);
    }

    /**
     * These getters return the live lists, not copies.
     */
    public ArrayList<WeatherBackup> getWeatherList() {
        return weatherList;
    }

    public ArrayList<StationBackup> getStationList() {
        return stationList;
    }

    public ArrayList<GroupBackup> getGroupList() {
        return groupList;
    }

    public ArrayList<NotesBackup> getNotesList() {
        return notesList;
    }
}
