package nl.belnotro.aeroweather.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import nl.belnotro.aeroweather.utils.CommonFunctions;

/**
 * The app's database. Tables:
 * station (the station data from assets/stations.csv), weather (a station the user keeps, with
 * its last reports; its _id is Station.weatherKey), group_station (a station's place in a
 * group), groups and notes. At first start it holds the stations and the group "My Stations".
 * Each caller opens it, does its work and closes it, so nothing stays open between uses.
 */
public class StationDatabase extends SQLiteOpenHelper {

    private static final String NAME = "aeroweather.db";
    private static final String[] FIRST_GROUP = {"EHAM", "EHRD", "EBBR", "EHLE", "EHKD", "KJFK"};

    private final Context context;

    public StationDatabase(Context context) {
        super(context, NAME, null, 1);
        this.context = context;
    }

    /** Opens the database of the app's context (CommonFunctions.setContext). Close it after use. */
    static SQLiteDatabase open() {
        return new StationDatabase(CommonFunctions.getContext()).getWritableDatabase();
    }

    /** Reads the result of one query. */
    public interface Reader<T> {
        T read(Cursor c);
    }

    /** Runs one query with its values as parameters and hands its cursor to the reader. */
    public static <T> T query(String sql, Reader<T> reader, String... args) {
        SQLiteDatabase db = open();
        try (Cursor c = db.rawQuery(sql, args)) {
            return reader.read(c);
        } finally {
            db.close();
        }
    }

    /** Runs one statement with its values as parameters. */
    static void execute(String sql, Object... args) {
        SQLiteDatabase db = open();
        try {
            db.execSQL(sql, args);
        } finally {
            db.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE station (_id INTEGER PRIMARY KEY, code TEXT UNIQUE, iata TEXT, name TEXT,"
                + " country TEXT, latitude REAL, longitude REAL)");
        db.execSQL("CREATE TABLE weather (_id INTEGER PRIMARY KEY, station_id INTEGER, code TEXT UNIQUE, name TEXT,"
                + " metar TEXT, taf TEXT, metar_previous TEXT, time_diff REAL)");
        db.execSQL("CREATE TABLE group_station (_id INTEGER PRIMARY KEY, code TEXT, gid INTEGER, sequence INTEGER)");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, name TEXT, orderBy INTEGER, last_update TEXT,"
                + " sequenceOrder INTEGER)");
        db.execSQL("CREATE TABLE notes (icao TEXT PRIMARY KEY, notes TEXT)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("stations.csv")))) {
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split(",");
                ContentValues values = new ContentValues();
                values.put("code", f[0]);
                values.put("iata", f[1]);
                values.put("name", f[2]);
                values.put("country", f[3]);
                values.put("latitude", Double.parseDouble(f[4]));
                values.put("longitude", Double.parseDouble(f[5]));
                db.insert("station", null, values);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stations.csv", e);
        }
        ContentValues group = new ContentValues();
        group.put("_id", 1);
        group.put("name", "My Stations");
        group.put("orderBy", 0);
        group.put("sequenceOrder", 1);
        db.insert("groups", null, group);
        for (int i = 0; i < FIRST_GROUP.length; i++) {
            db.execSQL("INSERT INTO weather (station_id, code, name) SELECT _id, code, name FROM station WHERE code = ?",
                    new Object[]{FIRST_GROUP[i]});
            db.execSQL("INSERT INTO group_station (code, gid, sequence) VALUES (?, 1, ?)", new Object[]{FIRST_GROUP[i], i + 1});
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only one: nothing to upgrade.
    }
}
