/*
 * Turns METAR visibility groups into display text in the unit chosen in PreferenceLoader. The
 * groups handled are plain metre counts, 9999, CAVOK, KM, statute-mile SM and metre groups with a
 * direction suffix. In some paths the result is also written into the given Metar's
 * VisibilityString, and for 9999 into Visibility. The three public methods each take a different
 * group shape and do not call each other, so the caller picks which one to use. Labels come from
 * CommonFunctions.getStringResource, so CommonFunctions' context must be set before any call. Many
 * results are prefixed with the shared static seperator.
 */
package nl.belnotro.aeroweather.parsing.metar;

import java.text.DecimalFormat;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Metar;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.parsing.converters.DistanceConverter;
import nl.belnotro.aeroweather.utils.CommonFunctions;

public class VisibilityParser {
	/**
	 * Not final and package-visible, so other code in this package can change the prefix; the
	 * shown code only initializes it.
	 */
	static String seperator = "";

	/**
	 * @param visibility
	 *            visibility value
	 * @return visibility formatted in the current visibility unit
	 */
	private static String getFormattedVisibility(long visibility) {
		// Called only from the KM branch of parseVisibilty2, which passes a whole number of miles.
		return DistanceConverter.getCurrentMetricVisibility(visibility);
	}

	/**
	 * Extract Visibility data from METAR.
	 * 
	 * @param arg
	 *            {@link String}
	 * @param m
	 *            {@link Metar}
	 * @param addMissionData
	 * @param showDataInNative
	 * @return {@link String}
	 */
	public static String parseVisibilty(String arg, Metar m,
			boolean addMissionData, boolean showDataInNative) {
		String v = new String();

		// Matched anywhere in arg, so "9999NDV" also takes this branch.
		if (arg.indexOf("9999") >= 0) {
			// Both "meter" and "km" show "10 km or more"; any other unit setting shows 6 miles or
			// more.
			if (PreferenceLoader.getInstance().getVisibilityUnit()
					.equals("meter")
					|| PreferenceLoader.getInstance().getVisibilityUnit()
							.equals("km")) {
				v = "10 "
						+ CommonFunctions
								.getStringResource(R.string.km_or_more);
			} else {
				v = "6 "
						+ CommonFunctions
								.getStringResource(R.string.metar_visibility_or_more_miles_message);
			}
			// Both fields are written only when m is non-null, addMissionData is true and
			// showDataInNative is false; Visibility is stored as 10000.
			if (m != null && addMissionData && !showDataInNative)
				m.VisibilityString = v;
			if (m != null && addMissionData && !showDataInNative)
				m.Visibility = 10000;
		} else {
			if (PreferenceLoader.getInstance().getVisibilityUnit()
					.equals("meter")) {
				// In metres arg is used verbatim and never parsed, so a non-numeric arg does not
				// throw here.
				v = arg + " "
						+ DistanceConverter.getCurrentMetricVisibilityUnit();
			} else {
				// A non-digit arg throws NumberFormatException to the caller. "4000" gives "4.0"
				// in km and 4000 × 0.000621371 = 2.485, shown as "2.5", in miles.
				Integer x = Integer.parseInt(arg, 10);

				DecimalFormat df = new DecimalFormat("0.0");
				if (PreferenceLoader.getInstance().getVisibilityUnit()
						.equals("km")) {
					v = df.format(x / 1000.0);
				} else {
					v = df.format(x * 0.000621371);
				}
				v += " " + DistanceConverter.getCurrentMetricVisibilityUnit();
			}

			// Only the text is stored in this branch; Visibility is left unchanged.
			if (m != null && addMissionData && !showDataInNative)
				m.VisibilityString = v;
		}
		return v;
	}

	/**
	 * Parses CAVOK, kilometre and statute mile visibility groups.
	 * 
	 * @param arg
	 *            visibility group
	 * @param m
	 *            {@link Metar} to fill, may be null
	 * @param extraSM
	 *            whether whole miles from a preceding group are added
	 * @param extraSMVal
	 *            whole miles of a preceding group
	 * @return visibility text
	 */
	public static String parseVisibilty2(String arg, Metar m,
			boolean extraSM, String extraSMVal) {
		String v = new String();

		// The three tests are independent ifs rather than else-ifs, so a group that matches a
		// later test replaces v. The Metar gets the CAVOK text without the seperator prefix.
		if (arg.indexOf("CAVOK") >= 0) {

			v = seperator
					+ " "
					+ CommonFunctions
							.getStringResource(R.string.metar_visibility_ceiling_and_visibility_ok);

			if (m != null)
				m.VisibilityString = CommonFunctions
						.getStringResource(R.string.metar_visibility_ceiling_and_visibility_ok);
		}

		if (arg.indexOf("KM") >= 0) {
			// metar_vis is everything before "KM", and metar_dir_of_vis runs from "KM" to the end.
			// The suffix length is therefore 2 plus the direction length: "5KMN" has length 3 and
			// gives "N", "5KMNE" has length 4 and gives "NE".
			String metar_vis = arg.substring(0, arg.indexOf("KM"));

			String metar_dir_of_vis = arg.substring(arg.indexOf("KM"),
					arg.length());
			String dir = "";
			if (metar_dir_of_vis.length() == 3) {
				dir = ", "
						+ CommonFunctions
								.getStringResource(R.string.metar_visibility_direction)
						+ " " + metar_dir_of_vis.charAt(2);
			} else if (metar_dir_of_vis.length() == 4) {
				dir = ", "
						+ CommonFunctions
								.getStringResource(R.string.metar_visibility_direction)
						+ " " + metar_dir_of_vis.substring(2, 4);
			} else if (metar_dir_of_vis.indexOf("NDV", 2) >= 0) {
				dir = ", "
						+ CommonFunctions
								.getStringResource(R.string.metar_visibility_no_directional_variation);
			}

			// metar_vis must be all digits, or NumberFormatException is thrown.
			Integer x = Integer.parseInt(metar_vis, 10);

			// The kilometres become miles, are cut to one decimal by substring (truncation, not
			// rounding), then cast to int. For "5KM": 5 × 0.62137119 = 3.10685595, then "3.1",
			// then 3.
			double mile = x * 0.62137119;
			String num = String.valueOf(mile);

			int last = num.indexOf(".") + 2;

			num = num.substring(0, last);
			x = (int) Double.parseDouble(num);

			num = getFormattedVisibility(x);

			// Unlike the CAVOK and SM texts, this one has no seperator prefix.
			v = num + dir + " ";
			if (m != null)
				m.VisibilityString = v;
		}

		// "P6SM" takes only the single digit after P. "3/4SM" reads the digit before the slash and
		// the number after it, giving 0.75 ("1/16SM" gives 0.0625). Otherwise the whole number
		// before SM is used. With extraSM set, extraSMVal must parse as an int and is
		// added: "1" plus "1/2SM" gives 1.5.
		if (arg.indexOf("SM") >= 0) {
			String miles = "";
			// A P group keeps the single digit as text, so "P6SM" leaves "6". A plain "6SM" goes
			// through String.valueOf(double) and becomes "6.0", which never equals "6" in the
			// checks below.
			if (arg.charAt(0) == 'P') {
				miles = arg.substring(1, 2);
			} else {
				int pos = arg.indexOf("/");
				double mile_d;
				if (pos > 0) {
					String mil_1 = arg.substring(pos - 1, pos);
					String mile_2 = arg.substring(pos + 1, arg.indexOf("SM"));
					// The float cast forces floating division; an int/int division would give 0
					// for "3/4SM".
					mile_d = (float) Integer.parseInt(mil_1, 10)
							/ Integer.parseInt(mile_2, 10);
				} else {
					mile_d = Integer.parseInt(
							arg.substring(0, arg.indexOf("SM")), 10);
				}
				// The extra whole miles are only added on the non-P path.
				if (extraSM) {
					mile_d = mile_d + Integer.parseInt(extraSMVal, 10);
				}
				miles = String.valueOf(mile_d);
			}
			// For "1SM", miles is "1.0". In metres this becomes 1 / 0.00062137119, shown as
			// "1609.34", in kilometres 1 / 0.62137119, shown as "1.61".
			if (Float.parseFloat(miles) == 1.0
					&& !PreferenceLoader.getInstance().showOriginalStationUnits()) {
				if (PreferenceLoader.getInstance().getVisibilityUnit()
						.equals("meter")) {
					DecimalFormat df = new DecimalFormat("0.00");
					miles = df.format(Float.parseFloat(miles) / 0.00062137119);
					// Here the unit label comes from DistanceConverter, while the later branches
					// use resource strings.
					v = seperator
							+ " " + miles + " "
							+ DistanceConverter.getCurrentMetricVisibilityUnit() + " ";
				} else {
					// For the miles unit, miles stays "1.0" and only the label is added.
					if (PreferenceLoader.getInstance().getVisibilityUnit().equals("km"))
						miles = new DecimalFormat("0.00").format(Float.parseFloat(miles) / 0.62137119);
					v = seperator
							+ " " + miles + " "
							+ DistanceConverter.getCurrentMetricVisibilityUnit() + " ";
				}
			} else if (PreferenceLoader.getInstance()
					.showOriginalStationUnits()) {

				if (miles.equals("6")) {
					// The "or more miles" text is a literal here, not a resource string.
					v = seperator + " " + miles + " or more miles";
				} else {
					v = seperator
							+ " " + miles + " "
							+ CommonFunctions
									.getStringResource(R.string.unit_mile_string)
							+ " ";
				}

			} else {
				if (PreferenceLoader.getInstance().getVisibilityUnit()
						.equals("miles")) {
					if (miles.equals("6")) {
						v = seperator + " " + miles + " or more miles";
					} else {
						v = seperator
								+ " " + miles + " "
								+ CommonFunctions
										.getStringResource(R.string.unit_mile_string)
								+ " ";
					}
				} else {
					// Only a P6SM group can leave miles as "6", so this shows "10 km or more",
					// without the seperator prefix.
					if (miles.equals("6")) {
						v = "10 "
								+ CommonFunctions
										.getStringResource(R.string.km_or_more);
					} else {
						// DecimalFormat uses the default locale's decimal separator. Example: 0.5
						// miles is 0.5 / 0.00062137119 = 804.67 m, or 0.5 / 0.62137119 = 0.80 km.
						DecimalFormat df = new DecimalFormat("0.00");
						if (PreferenceLoader.getInstance().getVisibilityUnit()
								.equals("meter")) {
							miles = df.format(Float.parseFloat(miles)
									/ 0.00062137119);
							v = miles
									+ " "
									+ CommonFunctions
											.getStringResource(R.string.unit_meter_string);
						} else {
							miles = df.format(Float.parseFloat(miles) / 0.62137119);
							v = miles
									+ " "
									+ CommonFunctions
											.getStringResource(R.string.unit_kilometer_string);
						}

					}
				}
			}
			// miles holds whatever the branches above left in it, which may already be metres or
			// kilometres. The unit label is picked by the same preferences. P6SM in metric units
			// keeps the text shown, 10 km or more.
			if (m != null) {
				if (PreferenceLoader.getInstance().showOriginalStationUnits()) {

					m.VisibilityString = miles
							+ " "
							+ CommonFunctions
									.getStringResource(R.string.unit_mile_string)
							+ " ";

				} else if (miles.equals("6") && !PreferenceLoader.getInstance().getVisibilityUnit()
						.equals("miles")) {
					// Reached only for P6SM with a metric unit, so the Metar gets the same "10 km
					// or more" text.
					m.VisibilityString = v;
				} else if (PreferenceLoader.getInstance().getVisibilityUnit()
						.equals("meter")) {
					m.VisibilityString = miles
							+ " "
							+ CommonFunctions
									.getStringResource(R.string.unit_meter_string);
				} else if (PreferenceLoader.getInstance().getVisibilityUnit()
						.equals("miles")) {
					m.VisibilityString = miles
							+ " "
							+ CommonFunctions
									.getStringResource(R.string.unit_mile_string);
				} else {
					m.VisibilityString = miles
							+ " "
							+ CommonFunctions
									.getStringResource(R.string.unit_kilometer_string);
				}
			}

		}
		// Empty if arg contains none of CAVOK, KM or SM.
		return v;

	}

	/**
	 * Parses a visibility group in metres with a direction suffix.
	 * 
	 * @param arg
	 *            visibility group
	 * @param m
	 *            {@link Metar}
	 * @return visibility text
	 */
	public static String parseVisibilty3(String arg, Metar m) {
		// The first four characters are the metre value and the rest is the direction. Length 5
		// gives one letter ("4000N" gives "N") and length 6 gives two ("4000NE" gives "NE").
		// Otherwise "NDV" is searched from index 3. With no match vdir stays empty, but ", " is
		// still appended before it.
		String vdir = "";

		if (arg.length() == 5) {
			vdir = CommonFunctions
					.getStringResource(R.string.metar_visibility_direction)
					+ " " + arg.charAt(4);
		} else if (arg.length() == 6) {
			vdir = CommonFunctions
					.getStringResource(R.string.metar_visibility_direction)
					+ " " + arg.substring(4, 6);
		} else if (arg.indexOf("NDV", 3) >= 0) {
			vdir = CommonFunctions
					.getStringResource(R.string.metar_visibility_no_directional_variation);
		}

		String v;
		// Original station units and non-mile units both show "10 km or more"; no seperator prefix
		// is used in this branch.
		if (arg.indexOf("9999") >= 0) {
			if (PreferenceLoader.getInstance().showOriginalStationUnits()) {
				v = "10 "
						+ CommonFunctions
								.getStringResource(R.string.km_or_more)
						+ ", " + vdir + " ";
			} else {
				if (PreferenceLoader.getInstance().getVisibilityUnit()
						.equals("miles")) {
					v = "6 "
							+ CommonFunctions
									.getStringResource(R.string.metar_visibility_or_more_miles_message)
							+ ", " + vdir + " ";
				} else {
					v = "10 "
							+ CommonFunctions
									.getStringResource(R.string.km_or_more)
							+ ", " + vdir + " ";
				}
			}

		} else if (!PreferenceLoader.getInstance().showOriginalStationUnits()
				&& !PreferenceLoader.getInstance().getVisibilityUnit()
						.equals("meter")) {
			// Uses float arithmetic. For "4000NE", miles gives 4000 × 0.000621371 = "2.49" and km
			// gives "4.00", both with the locale's decimal separator.
			DecimalFormat df = new DecimalFormat("0.00");
			if (PreferenceLoader.getInstance().getVisibilityUnit()
					.equals("miles")) {
				v = seperator
						+ " "
						+ df.format(Integer.parseInt(arg.substring(0, 4), 10)
								* 0.000621371f)
						+ " "
						+ CommonFunctions
								.getStringResource(R.string.unit_mile_string)
						+ ", " + vdir + " ";
			} else {
				v = seperator
						+ " "
						+ df.format(Integer.parseInt(arg.substring(0, 4), 10)
								/ 1000.0f)
						+ " "
						+ CommonFunctions
								.getStringResource(R.string.unit_kilometer_string)
						+ ", " + vdir + " ";
			}
		} else {
			// Used for original units or the meter setting. parseInt drops leading zeros, so
			// "0800N" shows "800".
			v = seperator
					+ " "
					+ Integer.parseInt(arg.substring(0, 4), 10)
					+ " "
					+ CommonFunctions
							.getStringResource(R.string.unit_meter_string)
					+ ", " + vdir + " ";

		}
		return v;

	}
}
