/*
 * Static helpers shared by the app. A global Context is stored by setContext and used to look up
 * strings and resource identifiers. Public static fields carry the selected station, its weather,
 * a group and backup or restore file uris between callers. The rest covers regular-expression
 * matching, report age in minutes, the current UTC day of month, network checks, a simple alert
 * dialog, deleting a file by uri path and a plain HTTP GET that returns the body as one line.
 */
package nl.belnotro.aeroweather.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Country;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Metar;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.parsing.time.TimeCalculator;

public class CommonFunctions {

	private static String LOG_TAG = "CommonFunctions : ";
	/**
	 * Null until setContext is called; getStringResource and getIdentifier dereference it and
	 * throw NullPointerException before then.
	 */
	private static Context context;
	/**
	 * Public mutable state shared between callers; the shown code never sets these fields.
	 */
	public static Station selectedStation;
	public static Metar SelectedStationWeather;
	public static Group group ;
	public static Uri restoreFileUri;
	public static Uri createdBackupFilePath;

	/**
	 * Get context.
	 * 
	 * @return the stored context
	 */
	public static Context getContext() {
		return CommonFunctions.context;
	}

	/**
	 * Set context.
	 * 
	 * @param mContext
	 */
	public static void setContext(Context mContext) {
		// The context is stored before the Country call, so an exception from that call, which is
		// swallowed, does not undo it.
		CommonFunctions.context = mContext;
		try {
			Country.getCountryName("NL");
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * returns string resource.
	 * 
	 * @param id
	 * @return
	 */
	public static String getStringResource(int id) {
		return context.getString(id);
	}

	/**
	 * Replaces every match of a regular expression.
	 * 
	 * @param text
	 * @param from
	 * @param to
	 * @return
	 */
	public static String replaceAllOccurancesOfString(String text, String from,
													  String to) {
		// from is a regular expression, and in to the characters $ and \ are special. For example,
		// "a.b" with from "." and to "-" gives "---".
		Pattern pattern = Pattern.compile(from);
		Matcher matcher = pattern.matcher(text);
		String newString = matcher.replaceAll(to);
		return newString;
	}

	/**
	 * Returns the first match of a regular expression, or an empty string.
	 * 
	 * @return
	 */
	public static String getMatchedString(String text, String regExp) {
		// find() looks for the first match anywhere in text. For example, "VIS 9999 NDV" with
		// "\\d{4}" returns "9999".
		Pattern lookFor = Pattern.compile(regExp);
		Matcher finder = lookFor.matcher(text);
		if (finder.find()) {
			return finder.group();
		}

		return "";
	}

	/**
	 * 
	 * @param name
	 * @param defType
	 * @return resource identifier in the app package
	 */
	public static int getIdentifier(String name, String defType) {
		// defType is the resource type, for example "string" or "drawable". The lookup is always in this
		// fixed package. The result is 0 when nothing matches.
		return context.getResources().getIdentifier(name, defType,
				"nl.belnotro.aeroweather");
	}



	/**
	 * check for data
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		try {
			// Accepts anything Double.parseDouble accepts, such as "NaN", "1e3" or " 5 ". A null
			// str throws NullPointerException, which is caught and gives false.
			Double.parseDouble(str);
			return true;
		} catch (Exception nfe) {
			return false;
		}
	}

	/**
	 * Age of a report in minutes, as HTML.
	 * 
	 * @param timeIssue
	 * @param offset
	 * @return
	 */
	public static String getAgeOFLoading(Date timeIssue, double offset) {
		Calendar calendarIssue = Calendar.getInstance();
		Calendar calendarCurrent = Calendar.getInstance();

		calendarCurrent.set(Calendar.AM_PM, 10);

		Log.v(LOG_TAG, "time metar isssue time  " + timeIssue.toString());

		calendarIssue.set(Calendar.AM_PM, 10);

		calendarIssue.set(Calendar.HOUR, timeIssue.getHours());
		calendarIssue.set(Calendar.MINUTE, timeIssue.getMinutes());
		calendarIssue.set(Calendar.SECOND, 0);
		calendarIssue.set(Calendar.MILLISECOND, 0);
		// setTime replaces every field set above, so the issue instant is timeIssue itself.
		calendarIssue.setTime(timeIssue);

		Log.v(LOG_TAG, "time metar isssue time from calendar "
				+ calendarIssue.getTime().toString() + "  day");

		// Offset hours are added as whole minutes; 1.5 gives 90, and fractional minutes are
		// dropped by the int cast.
		calendarIssue.add(Calendar.MINUTE, (int) (offset * 60));

		// The formatted time is only logged.
		DateFormat df = new SimpleDateFormat("HH:mm");
		String iss_tm_str = df.format(calendarIssue.getTime());

		Log.v(LOG_TAG, "time metar isssue time in string  " + iss_tm_str);

		Date cal2date = TimeCalculator.convertToLocalTime(new Date(), 0,
				offset);
		calendarCurrent.setTime(cal2date);

		Log.v(LOG_TAG, "time current time in string cal2 "
				+ calendarCurrent.getTime().toString());

		// get a difference in milliseconds
		long diff = calendarCurrent.getTimeInMillis()
				- calendarIssue.getTimeInMillis();
		// Integer division truncates toward zero, so a difference under one minute either way
		// gives 0.
		long diff_time = diff / 60000;

		// Only differences of a full minute or more below zero give "<0". From 0 to 60 minutes the
		// text is green and from 61 to 479 it is red. At 480 or more it shows "expired"; for
		// example, 75 gives a red "75 min".
		if (diff_time < 0) {
			return "<b><font color=\"green\">&lt;0 "
					+ getStringResource(R.string.min) + "</font> </b>";
		} else if (diff_time < 8 * 60) {
			if (diff_time > 60) {
				return "<b><font color=\"red\">"
						+ String.valueOf(diff_time)
						+ " "
						+ getStringResource(R.string.min)
						+ "</font> </b>";
			} else {
				return "<b><font color=\"green\">"
						+ String.valueOf(diff_time)
						+ " "
						+ getStringResource(R.string.min)
						+ "</font> </b>";
			}
		} else {
			return "<b><font color=\"red\">"
					+ getStringResource(R.string.expired) + "</font> </b>";
		}
	}

	/**
	 * Age of a report in minutes.
	 * 
	 * @param timeIssue
	 * @param offset
	 * @return
	 */
	public static long getAge(Date timeIssue, double offset) {

		Calendar calendarIssue = Calendar.getInstance();
		Calendar calendarCurrent = Calendar.getInstance();

		calendarCurrent.set(Calendar.AM_PM, 10);

		Log.v(LOG_TAG, "time metar isssue time  " + timeIssue.toString());
		calendarIssue.set(Calendar.AM_PM, 10);
		calendarIssue.set(Calendar.HOUR, timeIssue.getHours());
		calendarIssue.set(Calendar.MINUTE, timeIssue.getMinutes());
		calendarIssue.set(Calendar.SECOND, 0);
		calendarIssue.set(Calendar.MILLISECOND, 0);
		// As in getAgeOFLoading, setTime overrides the fields set above.
		calendarIssue.setTime(timeIssue);

		Log.v(LOG_TAG, "time metar isssue time from calendar "
				+ calendarIssue.getTime().toString() + "  day");

		calendarIssue.add(Calendar.MINUTE, (int) (offset * 60));

		DateFormat df = new SimpleDateFormat("HH:mm");
		String iss_tm_str = df.format(calendarIssue.getTime());

		Log.v(LOG_TAG, "time metar isssue time in string  " + iss_tm_str);

		Date cal2date = TimeCalculator.convertToLocalTime(new Date(), 0,
				offset);
		calendarCurrent.setTime(cal2date);

		Log.v(LOG_TAG, "time current time in string cal2 "
				+ calendarCurrent.getTime().toString());

		// get a difference in milliseconds
		long diff = calendarCurrent.getTimeInMillis()
				- calendarIssue.getTimeInMillis();
		// Raw whole minutes, which may be negative; the thresholds are applied only in
		// getAgeOFLoading.
		return diff / 60000;

	}

	/**
	 * Current day of month in UTC.
	 * 
	 * @return
	 */
	public static int getCurrentUTCDay() {

		try {
			// The current instant is formatted as UTC text, then parsed and reformatted in the
			// default zone. Those two steps share a zone, so the day digits pass through
			// unchanged. At 23:30 UTC on the 5th in a UTC+2 zone the result is 5, not the local 6.
			// Any failure returns 0.
			DateFormat utcFormat = new SimpleDateFormat("dd MMM yyyy");
			utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			String utcDate = utcFormat.format(new Date());

			SimpleDateFormat parseFormat = new SimpleDateFormat("dd MMM yyyy");
			DateFormat outputformat = new SimpleDateFormat("dd");
			Date date = parseFormat.parse(utcDate);
			String output = outputformat.format(date);

			return (Integer.parseInt(output));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 
	 * checks internet connectivity
	 * 
	 * @param cm
	 * @return
	 */
	public static boolean checkInternetConnection(ConnectivityManager cm) {
		boolean connected = false;

		// A null active network gives false; the network must also report both available and
		// connected.
		if ((cm.getActiveNetworkInfo() != null)
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			connected = true;
		} else {
			Log.v(LOG_TAG, "Internet Connection Not Present");
			connected = false;
		}
		return connected;
	}

	/**
	 * checks internet on or off
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkInternetConnection(Context context) {

		// Same test as the ConnectivityManager overload, but the manager is taken from the given
		// context.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected = false;

		if ((cm.getActiveNetworkInfo() != null)
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			connected = true;
		} else {
			Log.v(LOG_TAG, "Internet Connection Not Present");
			connected = false;
		}
		return connected;
	}

	/**
	 * sets visibilty
	 * 
	 * @param v
	 * @param visibility
	 */
	public static void setVisibility(final View v, final int visibility) {
		v.setVisibility(visibility);
	}





	/**
	 * Shows a message with an OK button.
	 * 
	 * @param c
	 * @param str
	 */
	public static void showAlert(Context c, String str) {
		AlertDialog.Builder alert = new AlertDialog.Builder(c);
		alert.setMessage(str);
		// The button label is a fixed English string, not a resource.
		alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	/**
	 * Deletes the file at the given uri's path.
	 * 
	 * @param fileUri
	 * @return
	 */
	public static boolean deleteFile(Uri fileUri) {
		Log.v(LOG_TAG, "Delete file : " + fileUri);
		try {
			// Only the uri's path is used, so it works for file uris whose path is a filesystem
			// path. Otherwise exists() is false and the result is false. A null uri throws inside
			// the try and also returns false.
			File fdelete = new File(fileUri.getPath());
			if (fdelete.exists()) {
				return fdelete.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * simple GET request return response as a String
	 * 
	 * @param urlString
	 * @return
	 */
	public static String getResponseFor(String urlString) {
		URL url = null;
		InputStream is = null;
		DataInputStream dis = null;

		String s = null;
		StringBuilder sb = new StringBuilder();
		try {
			url = new URL(urlString);
			Log.v("Request URL : ", url.toString());
			HttpURLConnection connection;

			// Both timeouts are 40 seconds. An HTTP error status makes getInputStream throw
			// IOException, which is caught, giving an empty result.
			connection = (HttpURLConnection) url.openConnection();
			connection
					.addRequestProperty("User-Agent",
							"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");
			connection.setDefaultUseCaches(true);
			connection.setConnectTimeout(40000);
			connection.setReadTimeout(40000);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.connect();
			connection.getResponseMessage();
			is = connection.getInputStream();

			dis = new DataInputStream(new BufferedInputStream(is));
			// DataInputStream.readLine turns each byte into a char without charset decoding. Line
			// endings are dropped and each line is followed by one space. After an IO error
			// whatever was read so far is returned, never null.
			while ((s = dis.readLine()) != null) {
				sb.append(s + " ");
			}

		} catch (MalformedURLException mue) {
			Log.e(LOG_TAG, "Ouch - a MalformedURLException happened.");
			mue.printStackTrace();
		} catch (IOException ioe) {
			Log.e(LOG_TAG, "Oops- an IOException happened.");
			ioe.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception ex) {
			}

		}

		return sb.toString();
	}

	/**
	 * 
	 * @param key
	 * @return the key unchanged
	 */
	public static String getLocalizedString(String key) {
		// Returns key unchanged; nothing is looked up.
		return key;
	}

	/**
	 * 
	 * @return radius used for nearby station lookup
	 */
	public static int getNearByStationRadius() {
		// A fixed value; the unit is decided by callers.
		return 156;
	}
}
