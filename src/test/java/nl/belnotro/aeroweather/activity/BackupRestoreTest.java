/*
 * Tests the BackupRestore screen for writing and restoring backups, comparing full table dumps
 * read through StationDatabase before and after. Each test launches the screen with the isBackup
 * and isFromApp extras. For a restore it presses the dialog's positive button and pumps the main
 * looper until the screen finishes. The premium flag is a static field of AeroweatherApplication
 * written by reflection, and unpay clears it after each test so the next one starts with it false.
 */
package nl.belnotro.aeroweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.DeviceSelectionActivity;
import nl.belnotro.aeroweather.backup.BackupData;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.StationDatabase;
import nl.belnotro.aeroweather.entity.StationWeather;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    @After
    public void unpay() throws Exception {
        setPro(false);
    }

    private static void setPro(boolean paid) throws Exception {
        // The field is static, so setBoolean takes null as its target, and setAccessible lets the
        // write through whatever its access modifier.
        Field proPurchased = AeroweatherApplication.class.getDeclaredField("proPurchased");
        proPurchased.setAccessible(true);
        proPurchased.setBoolean(null, paid);
    }

    /** Every row of the tables a backup holds; a time difference never stored comes back as 0. */
    private static String tables() {
        StringBuilder rows = new StringBuilder();
        // Each row becomes its column values, each followed by '|', and then a newline. Sorting by
        // key makes two dumps comparable string for string, and notes is sorted by icao.
        for (String sql : new String[]{"SELECT _id, station_id, code, name, metar, taf, metar_previous,"
                + " IFNULL(time_diff, 0) FROM weather ORDER BY _id", "SELECT * FROM group_station ORDER BY _id",
                "SELECT * FROM groups ORDER BY _id", "SELECT * FROM notes ORDER BY icao"}) {
            StationDatabase.query(sql, c -> {
                while (c.moveToNext()) {
                    for (int i = 0; i < c.getColumnCount(); i++) rows.append(c.getString(i)).append('|');
                    rows.append('\n');
                }
                return null;
            });
        }
        return rows.toString();
    }

    private static BackupRestore start(Uri data, boolean isBackup, boolean isFromApp) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackupRestore.class).setData(data)
                .putExtra("isBackup", isBackup).putExtra("isFromApp", isFromApp);
        // setup runs create, start and resume, so anything the screen does at start, such as
        // showing the confirm dialog or finishing, has happened on return.
        return Robolectric.buildActivity(BackupRestore.class, intent).setup().get();
    }

    /** Starts a restore, says Yes and returns the screen once the restore task has finished. */
    private static BackupRestore restore(Uri data, boolean isFromApp) throws Exception {
        BackupRestore activity = start(data, false, isFromApp);
        // The click starts the restore task. If the screen has not finished after 10 seconds, the
        // live activity is returned and the caller's checks on it fail.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        long deadline = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return activity;
    }

    @Test
    public void theAppAsShippedRefusesARestore() throws Exception {
        // The note is added after the backup file is written, so an equal dump afterwards shows
        // the refused restore wiped and replaced nothing.
        Uri backup = new BackupData().generateFileFromUserData();
        new Station().saveNotesFromBackup("EHAM", "Made after the backup");
        String before = tables();

        BackupRestore activity = start(backup, false, true);
        // Without the premium flag the screen shows this toast and finishes at creation, before
        // any dialog.
        assertEquals("Please upgrade to premium to use this feature", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(before, tables());
    }

    @Test
    public void aBackupIsCopiedToPilotWeatherAndOfferedToAMailAppThroughTheFileProvider() throws Exception {
        // A backup needs no data uri: the screen writes the file and starts the send intent
        // itself.
        BackupRestore activity = start(null, true, true);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("application/aaw", mail.getType());
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("nl.belnotro.aeroweather.fileprovider", stream.getAuthority());
        // The last path segment of the provider uri is the file's name inside PilotWeather on
        // external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PilotWeather/" + stream.getLastPathSegment()).isFile());
        try (ObjectInputStream in = new ObjectInputStream(activity.getContentResolver().openInputStream(stream))) {
            // Reading the object back through the content resolver checks that the shared uri
            // serves the same serialized BackupData. Six is the number of stations stored when the
            // test starts.
            assertEquals(6, ((BackupData) in.readObject()).getStationList().size());
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withProPaidABackupComesBackAndAFileThatIsNoBackupIsRefused() throws Exception {
        setPro(true);
        // A second group with two stations, their reports and a note puts rows into every table
        // the dump reads, so the restore must rebuild all of them.
        Group second = new Group();
        second.id = 2;
        second.name = "USA";
        second.orderBy = 1;
        second.last_update = "12 Oct 12:56";
        second.sequenceOrder = 2;
        second.saveFromBackup();
        for (String code : new String[]{"KBOS", "KJFK"}) {
            StationWeather sw = new StationWeather();
            sw.StationCode = code;
            sw.Mygroupid = 2;
            sw.MetarRawString = code + " 121251Z 24012KT 10SM FEW020 12/08 A3002";
            sw.TafRawString = "TAF " + code + " 121120Z 1212/1318 24012KT P6SM FEW020";
            sw.TimeDifferenceInHours = 1.5;
            sw.saveWeather();
            sw.savetoGroup();
        }
        new Station().saveNotesFromBackup("KBOS", "Runway 4R closed");
        Uri backup = new BackupData().generateFileFromUserData();
        String saved = tables();

        // A backup that carries a class outside the filter is refused before anything is wiped.
        BackupData data;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(backup.getPath()))) {
            data = (BackupData) in.readObject();
        }
        ((List<Object>) (List<?>) data.getWeatherList()).add(0, new ConcurrentHashMap<String, String>());
        File bad = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.aaw");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(bad))) {
            out.writeObject(data);
        }
        // RESULT_CANCELED together with an unchanged dump shows that the refused file left every
        // table as it was.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(restore(Uri.fromFile(bad), true)).getResultCode());
        assertEquals(saved, tables());

        // So is one with a group missing, and a file that is not there ends the screen as well.
        data.getWeatherList().remove(0);
        data.getGroupList().add(null);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(bad))) {
            out.writeObject(data);
        }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(restore(Uri.fromFile(bad), true)).getResultCode());
        assertEquals(saved, tables());
        // For a file that does not exist, only finishing is checked, not the result code.
        assertTrue(restore(Uri.fromFile(new File(bad.getParent(), "missing.aaw")), true).isFinishing());

        // Deleting all groups empties every table the dump reads, as the empty string shows, so
        // the restore below has to rebuild every row.
        new Group().deleteallGroups();
        assertEquals("", tables());
        assertEquals(Activity.RESULT_OK, shadowOf(restore(backup, true)).getResultCode());
        assertEquals(saved, tables());

        // Opened from outside the app, a restore starts the app again.
        new Group().deleteallGroups();
        // With isFromApp false, the finished restore starts DeviceSelectionActivity.
        Intent restart = shadowOf(restore(backup, false)).getNextStartedActivity();
        assertEquals(DeviceSelectionActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(saved, tables());
    }
}
