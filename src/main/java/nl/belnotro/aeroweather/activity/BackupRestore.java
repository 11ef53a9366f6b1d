/*
 * Runs either a backup or a restore of the user's data, chosen by the "isBackup" intent extra. A
 * backup serializes the data through BackupData, copies the file to external storage and hands it
 * to a mail app through a FileProvider uri. A restore needs the pro feature and a confirmation
 * from the user, then reads a serialized BackupData from the intent's data uri on a background
 * task and writes its weather, station, group and notes records back. A progress dialog is shown
 * in onCreate, and each path dismisses it before the activity finishes. The path of the last
 * backup file is kept in CommonFunctions.createdBackupFilePath, so the next backup or a mail that
 * cannot be sent can delete it.
 */
package nl.belnotro.aeroweather.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.DeviceSelectionActivity;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.backup.BackupData;
import nl.belnotro.aeroweather.backup.GroupBackup;
import nl.belnotro.aeroweather.backup.NotesBackup;
import nl.belnotro.aeroweather.backup.StationBackup;
import nl.belnotro.aeroweather.backup.WeatherBackup;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.utils.CommonFunctions;
import nl.belnotro.aeroweather.utils.FileUtil;

public class BackupRestore extends Activity {
    private static String LOG_TAG = "BackupRestore";
    private ProgressDialog progressDialog;
    /**
     * Read from the "isBackup" extra with a default of false, so an intent without that extra runs
     * the restore flow.
     */
    private boolean isBackup;
    /**
     * When true, the restore result goes back to the caller through setResult; when false, a
     * successful restore opens DeviceSelectionActivity instead.
     */
    private boolean isFromApp;
    private Intent emailIntent;
    /**
     * Set by the background task and read in onPostExecute. It starts false and becomes true only
     * after every record has been saved, so any exception leaves it false.
     */
    boolean restoreSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_restore);
        Log.v(LOG_TAG, "Backup Restore view");

        // The dialog is indeterminate and cannot be cancelled, so it stays on screen until one of
        // the paths below dismisses it.
        progressDialog = ProgressDialog.show(BackupRestore.this, "", getResources().getString(R.string.loading), true, false);

        isBackup = getIntent().getBooleanExtra("isBackup", false);
        isFromApp = getIntent().getBooleanExtra("isFromApp", false);

        if (isBackup) {
            backUpData();
        } else {
            // Restore is refused without the pro feature before the confirmation dialog is built,
            // so no stream is opened.
            if (!AeroweatherApplication.isProFeatureEnabled()) {
                Toast.makeText(this, "Please upgrade to premium to use this feature", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            AlertDialog restoreAlert = new AlertDialog.Builder(BackupRestore.this)
                    .setTitle(getResources().getString(R.string.restore_alert_title))
                    .setMessage(getResources().getString(R.string.restore_alert_message))
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.v(LOG_TAG, "Continue with backup/restore process");
                            dialog.dismiss();
                            // The file to restore is the data uri of the intent that started this
                            // activity.
                            Uri backupFileUri = getIntent().getData();
                            restoreData(backupFileUri);
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.v(LOG_TAG, "Cancel backup/restore process");
                            progressDialog.dismiss();
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }).setCancelable(false).create();
            restoreAlert.show();
        }
    }

    /**
     * Runs on the main thread. Any earlier backup file is deleted first, so only the newest one is
     * left. The new path is stored before sendMail runs, so sendMail can delete the file again if
     * no mail can be sent.
     */
    private void backUpData() {
        if (CommonFunctions.createdBackupFilePath != null) {
            CommonFunctions.deleteFile(CommonFunctions.createdBackupFilePath);
            CommonFunctions.createdBackupFilePath = null;
        }
        try {
            // A failure while generating or mailing is told with a toast; the dialog is still
            // dismissed and the activity finishes.
            CommonFunctions.createdBackupFilePath = new BackupData().generateFileFromUserData();
            sendMail(CommonFunctions.createdBackupFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "The backup could not be made", Toast.LENGTH_LONG).show();
        }
        progressDialog.dismiss();
        finish();
    }

    /**
     * The stream is opened here and handed to restoreTask, which closes it. A null uri gives a
     * null stream, which the task treats as a failed restore.
     */
    private void restoreData(Uri backupFileUri) {
        Log.v(LOG_TAG, "Uri : " + backupFileUri);
        try {
            InputStream inputStream = null;

            if (backupFileUri != null) {
                Log.v(LOG_TAG , "Uri scheme : " + backupFileUri.getScheme());
                // "content" uris go through the content resolver; any other scheme is opened as a
                // plain file path. If getScheme() returns null, toLowerCase throws, the toast
                // below is shown and the activity finishes.
                if(backupFileUri.getScheme().toLowerCase().equals("content")) {
                    inputStream = getContentResolver().openInputStream(backupFileUri);
                } else {
                    inputStream = new FileInputStream(backupFileUri.getPath());
                }
            }
            // An AsyncTask instance can be executed only once, so this field runs at most one
            // restore for each activity instance.
            restoreTask.execute(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(BackupRestore.this, "Please make sure that the backup file is not corrupt", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
            finish();
        }
    }

    private AsyncTask<InputStream, Void, Boolean> restoreTask = new AsyncTask<InputStream, Void, Boolean>(){

        @Override
        protected Boolean doInBackground(InputStream... params) {
            InputStream inputStream = params[0];

            if (inputStream != null) {

                // Try-with-resources on an existing effectively final variable closes the stream
                // when the block ends, whether the restore succeeds or throws.
                try (inputStream) {
                    BackupData backupData;
                    // Each class name in the stream is checked with isBackupClass before it is
                    // resolved. A name that fails the check throws InvalidClassException, which is
                    // caught below, so the restore reports failure.
                    ObjectInputStream ois = new ObjectInputStream(inputStream) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            if (!isBackupClass(desc.getName())) {
                                throw new InvalidClassException(desc.getName(), "Unexpected class in backup file");
                            }
                            return super.resolveClass(desc);
                        }
                    };
                    // If the root object is an allowed class other than BackupData, the cast
                    // throws ClassCastException, which is caught below as well.
                    backupData = (BackupData) ois.readObject();
                    // A backup with a missing list or entry is refused here, before anything is
                    // wiped, so that the user's data stays.
                    for (List<?> list : Arrays.asList(backupData.getWeatherList(), backupData.getStationList(), backupData.getGroupList(), backupData.getNotesList())) {
                        if (list == null || list.contains(null)) {
                            throw new InvalidObjectException("Incomplete backup");
                        }
                    }

                    // Delete all groups so that there will be no duplicate entries
                    Group group = new Group();
                    group.deleteallGroups();

                    // Weather rows are copied field by field into StationWeather objects, keeping
                    // their backed-up primary keys, and are stored with saveWeatherFromBackup.
                    Log.v(LOG_TAG , "Restore Weather Count : " + backupData.getWeatherList().size());
                    for (WeatherBackup weatherLog : backupData.getWeatherList()) {
                        StationWeather stationWeatherLog = new StationWeather();
                        stationWeatherLog.PrimaryKey = weatherLog.id;
                        stationWeatherLog.StationId = weatherLog.stationId;
                        stationWeatherLog.StationCode = weatherLog.code;
                        stationWeatherLog.StationName = weatherLog.name;
                        stationWeatherLog.MetarRawString = weatherLog.metarRawString;
                        stationWeatherLog.TafRawString = weatherLog.tafRawString;
                        stationWeatherLog.TimeDifferenceInHours = weatherLog.timeDiff;
                        stationWeatherLog.metarRawStringPrevious = weatherLog.prevMetarRawString;
                        stationWeatherLog.saveWeatherFromBackup();
                    }
                    Log.v(LOG_TAG , "Restore Station Count : " + backupData.getStationList().size());
                    // Station entries use StationWeather only to carry the id, code, group id and
                    // sequence into saveStationFromBackup.
                    for (StationBackup stationLog : backupData.getStationList()) {
                        StationWeather stationWeatherLog = new StationWeather();
                        stationWeatherLog.PrimaryKey = stationLog.id;
                        stationWeatherLog.StationCode = stationLog.code;
                        stationWeatherLog.Mygroupid = stationLog.gid;
                        stationWeatherLog.sequence = stationLog.sequence;
                        stationWeatherLog.saveStationFromBackup();
                    }
                    Log.v(LOG_TAG , "Restore Group Count : " + backupData.getGroupList().size());
                    // Groups are written with their backed-up ids, sort order, last update and
                    // sequence order.
                    for (GroupBackup groupLog : backupData.getGroupList()) {
                        Group groupLogdata = new Group();
                        groupLogdata.id = groupLog.id;
                        groupLogdata.name = groupLog.name;
                        groupLogdata.orderBy = groupLog.orderBy;
                        groupLogdata.last_update = groupLog.last_update;
                        groupLogdata.sequenceOrder = groupLog.sequenceOrder;
                        groupLogdata.saveFromBackup();
                    }
                    Log.v(LOG_TAG , "Restore Notes Count : " + backupData.getNotesList().size());
                    for (NotesBackup notesLog : backupData.getNotesList()) {
                        Station station = new Station();
                        station.saveNotesFromBackup(notesLog.icao, notesLog.notes);
                    }
                    // Reached only if no record throws. An exception partway through keeps the
                    // records already written and leaves restoreSuccess false.
                    restoreSuccess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return restoreSuccess;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A caller inside the app gets RESULT_OK or RESULT_CANCELED. A restore started from
            // outside the app either opens DeviceSelectionActivity or shows the failure toast.
            if (isFromApp) {
                if (restoreSuccess) {
                    setResult(RESULT_OK);
                } else {
                    setResult(RESULT_CANCELED);
                }
                progressDialog.dismiss();
                finish();
            } else {
                if (restoreSuccess) {
                    restartApp();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(BackupRestore.this, getResources().getString(R.string.restore_failure_message), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    };

    /**
     * Array descriptors lose their leading '[' characters. "[I" or "[[B" leaves one letter, a
     * primitive array, which is accepted. "[Lnl.x.Y;" is reduced to "nl.x.Y". A name that starts
     * with BackupData's package prefix is accepted, and that includes its subpackages. Any other
     * name passes only if it sits directly in java.lang or java.util.
     */
    private static boolean isBackupClass(String name) {
        String elementName = name;
        while (elementName.startsWith("[")) {
            elementName = elementName.substring(1);
        }
        if (!elementName.equals(name)) {
            if (elementName.length() == 1) {
                return true;
            }
            if (elementName.startsWith("L") && elementName.endsWith(";")) {
                elementName = elementName.substring(1, elementName.length() - 1);
            }
        }
        String backupClassName = BackupData.class.getName();
        String backupPackage = backupClassName.substring(0, backupClassName.lastIndexOf('.') + 1);
        if (elementName.startsWith(backupPackage)) {
            return true;
        }
        return isDirectMember(elementName, "java.lang.") || isDirectMember(elementName, "java.util.");
    }

    /**
     * The class must sit in the package itself, with no further dot after the prefix.
     * "java.util.ArrayList" passes; "java.util.concurrent.TimeUnit" fails because a dot follows
     * "java.util.".
     */
    private static boolean isDirectMember(String className, String packagePrefix) {
        return className.startsWith(packagePrefix) && className.indexOf('.', packagePrefix.length()) < 0;
    }

    /**
     * Deletes the file at CommonFunctions.restoreFileUri when one is set, then opens
     * DeviceSelectionActivity and finishes. An exception while starting the activity is only
     * printed, and by then the dialog is already dismissed.
     */
    private void restartApp() {
        if(CommonFunctions.restoreFileUri!=null)
            CommonFunctions.deleteFile(CommonFunctions.restoreFileUri);

        try {
            progressDialog.dismiss();
            Intent i = new Intent(BackupRestore.this, DeviceSelectionActivity.class);

            startActivity(i);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null uri is only logged. Otherwise the backup file is copied to external storage, and that
     * copy is the attachment.
     */
    private void sendMail(Uri attachmentUri){
        Log.v(LOG_TAG , "Attachment uri : " + attachmentUri);

        // The mail attachment is shared through a FileProvider uri,
        // so first a copy of the backup file is made in the external storage and attached to the mail

        if (attachmentUri != null) {
            File backupFile = new File(attachmentUri.getPath());

            // The copy goes into a "PilotWeather" folder at the root of external storage and keeps
            // the backup file's name.
            File aeroWeatherStorageDir = new File(Environment.getExternalStorageDirectory(), "PilotWeather");

            if (!aeroWeatherStorageDir.exists()) {
                aeroWeatherStorageDir.mkdirs();
            }

            File externalBackupFile = new File(aeroWeatherStorageDir, backupFile.getName());

            FileUtil.fileChannelCopy(backupFile, externalBackupFile);

            // The authority is the package name followed by ".fileprovider", and it has to match
            // the FileProvider declared for this app or getUriForFile throws.
            Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", externalBackupFile);

            String mailText = getResources().getString(R.string.backup_email_body) + "\n";

            emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // One empty recipient is given, so the user enters the address in the mail app.
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Pilot Weather Backup of " + new Date());
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailText);
            emailIntent.setType("application/aaw");
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);

            // Without an internet connection no mail app is started and the created backup file is
            // deleted. The copy in external storage stays.
            if (!CommonFunctions.checkInternetConnection(this)) {
                if (CommonFunctions.createdBackupFilePath != null) {
                    CommonFunctions.deleteFile(CommonFunctions.createdBackupFilePath);
                    CommonFunctions.createdBackupFilePath = null;
                }
                Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
            } else {
                try {
                    // This throws ActivityNotFoundException when no app handles ACTION_SEND for
                    // this MIME type. The user then gets an alert and the backup file is deleted.
                    startActivity(emailIntent);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Email Backup : No Activity found " + e.getMessage());
                    CommonFunctions.showAlert(this, "Sorry !! There is no email client installed !");
                    if (CommonFunctions.createdBackupFilePath != null) {
                        CommonFunctions.deleteFile(CommonFunctions.createdBackupFilePath);
                        CommonFunctions.createdBackupFilePath = null;
                    }
                }
            }
        }
        else
        {
            Log.v(LOG_TAG , "uri is null for attachment");
        }
    }
}
