/*
 * Turns METAR wind groups into display text that can hold HTML. For a METAR's main wind group it
 * also copies direction, speed and gusts onto a Metar object. parseWind handles the main group,
 * parseVariableWind the direction range, and parseWindshear the shear group. Speeds and gusts
 * appear either in the station's own unit or, through WindConverter, in the unit PreferenceLoader
 * reports, so each wind call reads that shared preference singleton. Shear text and non-calm wind
 * text begin with the static seperator field.
 */
package nl.belnotro.aeroweather.parsing.metar;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Metar;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.parsing.converters.WindConverter;
import nl.belnotro.aeroweather.utils.CommonFunctions;

public class WindParser
{
	static String seperator ="";
	/**
	 * Expects a fixed layout: "WS020/24045KT" gives height 020*100 = 2000 feet, direction 240 from
	 * the three chars after the slash, speed 45 from the next two, and the knots word because
	 * index 11 is 'K'.
	 */
	public static String parseWindshear(String elemStr)
	{
		int tmpVal;
		int tmpVal2;
		String windStr;

		int tmp = elemStr.indexOf("/");
		String tmpStr = "";
		// Without a slash past index 0, only the height part is produced and tmpStr stays empty.
		if (tmp > 0)
		{
			windStr = elemStr.substring(tmp + 1, tmp + 4) + " " + CommonFunctions.getStringResource(R.string.metar_wind_degrees) + " ";

			// Index 11 is the unit letter only when the slash sits at index 5; for any other
			// letter the unit word is left blank.
			if (elemStr.charAt(11) == 'K')
			{
				tmpStr = CommonFunctions.getLocalizedString("knots");
			}

			tmpVal2 = Integer.parseInt(elemStr.substring(tmp + 4, tmp + 6), 10);
			windStr = windStr
						+ CommonFunctions.getLocalizedString("at") + " "
						+ tmpVal2 + " " + tmpStr;
			tmpStr = ", " + windStr;
		}
		// Characters 2-4 are the height in hundreds of feet, so 020 becomes 2000.
		tmpVal = Integer.parseInt(elemStr.substring(2, 5), 10) * 100;
		String returnStr = "";
		returnStr += seperator;
			
		returnStr += " " + CommonFunctions.getLocalizedString("at") + " " + tmpVal + " " + CommonFunctions.getLocalizedString("feet") + tmpStr + " ";
		return returnStr;
	}

	/**
	 * Splits a group like "180V240" into 180 and 240 by position, so both bearings must be three
	 * chars with one char between them.
	 */
	public static String parseVariableWind(String elemStr, Metar stationObj)
	{
		String tmpStr1;
		String tmpStr2;

		tmpStr1 = elemStr.substring(0, 3);
		tmpStr2 = elemStr.substring(4, 7);

		String returnStr = String.format(
								CommonFunctions.getStringResource(R.string.metar_wind_variable_wind_string),
								tmpStr1,
								CommonFunctions.getStringResource(R.string.metar_wind_degrees),
								tmpStr2,
								CommonFunctions.getStringResource(R.string.metar_wind_degrees));
		
		// The bearings are stored as raw three-char strings, not numbers.
		if (stationObj != null)
		{
			stationObj.WindVar1 = tmpStr1;
			stationObj.WindVar2 = tmpStr2;
		}
		return returnStr;
	}

	/**
	 * isMetar and isafterMetarMain gate the writes to stationObj: only a METAR's main wind group
	 * fills WindDirection, WindSpeed and WindGusts, while later groups only produce text.
	 */
	public static String parseWind(String elemStr, Metar stationObj, boolean isMetar, boolean isafterMetarMain)
	{ 
		String returnStr = "";
		String tmpStr1, tmpStr2, tmpStr3 = "";
		int tmpVal;
		int windcurrentstationval;
		String currentStationUnit = "kts";
		// Five zeros mean calm, and the calm text is returned with no speed or unit.
		if (("00000").equals(elemStr.substring(0, 5)))
		{
			if (stationObj != null && isMetar && !isafterMetarMain)
			{
				stationObj.WindDirectionString = "Calm";
			}
			returnStr = CommonFunctions.getStringResource(R.string.metar_wind_calm);
		} else
		{
			tmpStr1 = elemStr.substring(0, 3);
			if (!CommonFunctions.isNumeric((elemStr.substring(3, 5))))
			// Check if this is a one digit number so no txt will follow
			{
				// Only char 4 is parsed here, so the speed is a single digit.
				tmpVal = Integer.parseInt(elemStr.substring(4, 5), 10);
			} else
			{
				tmpVal = Integer.parseInt(elemStr.substring(3, 5), 10);
			}
			String addGusts = "";
			if (stationObj != null)
			{
				// Clears gusts before parsing so that a group without G leaves a blank rather than
				// an earlier value.
				if (!isafterMetarMain)
				{
					stationObj.WindGusts = " ";
				}
			}
			// Keeps the speed as reported, before the m/s-to-knots conversion below, for the
			// original-units display.
			windcurrentstationval=tmpVal;
			if (tmpVal == 1)
			{
				currentStationUnit = "kt";
			}
			// For "24015G25KT" the gust is chars 6-7, 25, so the speed and the gust must each be
			// two digits wide.
			if (elemStr.indexOf("KT") > 0 && elemStr.indexOf("G") > 0)
			{
				int gusts =	Integer.parseInt(elemStr.substring(6, 8), 10);
				tmpStr2 =""+gusts;
				// Knots are shown raw when the user wants original units or has chosen knots;
				// otherwise WindConverter formats the knot value.
				if (PreferenceLoader.getInstance().showOriginalStationUnits() || PreferenceLoader.getInstance().getWindUnit().equals("kts"))
				{
					String knotunit = " kts";
					if (gusts == 1)
					{
						knotunit = " kt";
					}
					if (stationObj != null && isMetar && !isafterMetarMain)
					{
						stationObj.WindGusts = tmpStr2 + knotunit;
					}
					addGusts = " <br/>" + CommonFunctions.getStringResource(R.string.metar_wind_gusting) + " "
							+ CommonFunctions.getStringResource(R.string.to) + " " + tmpStr2
							+ " knots";
				} else
				{
					String gustsStr = WindConverter.getCurrentMetricWindValue(gusts);
					if (stationObj != null && isMetar && !isafterMetarMain)
					{
						stationObj.WindGusts = gustsStr;
					}
					addGusts = " <br/>" + CommonFunctions.getStringResource(R.string.metar_wind_gusting) + " "
							+ CommonFunctions.getStringResource(R.string.to) + " " + gustsStr; 
				}

			}
			if (elemStr.indexOf("MPS") > 0)
			{
				if (elemStr.indexOf("G") > 0)
				{
					int gusts =Integer.parseInt(elemStr.substring(6, 8), 10);
					tmpStr2=""+gusts;
					if (PreferenceLoader.getInstance().showOriginalStationUnits() || PreferenceLoader.getInstance().getWindUnit().equals("m/s"))
					{
						if (stationObj != null && isMetar && !isafterMetarMain)
						{
							stationObj.WindGusts = tmpStr2 + "m/s";
						}
						addGusts = " <br/>" + CommonFunctions.getStringResource(R.string.metar_wind_gusting) + " "
								+ CommonFunctions.getStringResource(R.string.to) + " " + tmpStr2
								+ " m/s";
					} else
					{
						// Gusts in m/s become knots first, e.g. 12 * 1.943844 = 23.3, rounded to
						// 23, so WindConverter receives knots as in the KT branch.
						int knots = (int) Math.round(gusts * 1.943844);
						String gustsStr = WindConverter.getCurrentMetricWindValue(knots);
						if (stationObj != null && isMetar && !isafterMetarMain)
						{
							stationObj.WindGusts = gustsStr;
						}
						addGusts = " <br/>" + CommonFunctions.getStringResource(R.string.metar_wind_gusting) + " "
								+ CommonFunctions.getStringResource(R.string.to) + " " + gustsStr; 
					}

				}
				// The speed is converted to knots too, so 10 m/s becomes 19, while
				// windcurrentstationval still holds 10 and the unit is now m/s.
				tmpVal = (int) Math.round(tmpVal * 1.943844);
				currentStationUnit = "m/s";
			}
			// -1 marks a variable direction and is what WindDirection receives for VRB.
			int degrees = -1;
			if ("VRB".equals(tmpStr1))
			// variable wind direction
			{
				tmpStr2 = CommonFunctions.getStringResource(R.string.metar_wind_variable) + " ";
			} else
			// fixed wind direction
			{
				degrees = Integer.parseInt(tmpStr1, 10);
				String degreeStr = "";
				// Sixteen compass sectors of about 22.5 degrees each: 240 falls in 236-258 and
				// reads WSW, and a value above 360 leaves the label empty.
				if (degrees >= 0 && degrees <= 11)
				{
					degreeStr = "N";
				}
				if (degrees > 11 && degrees <= 33)
				{
					degreeStr = "NNE";
				}
				if (degrees > 33 && degrees <= 56)
				{
					degreeStr = "NE";
				}
				if (degrees > 56 && degrees <= 78)
				{
					degreeStr = "ENE";
				}
				if (degrees > 78 && degrees <= 101)
				{
					degreeStr = "E";
				}
				if (degrees > 101 && degrees <= 123)
				{
					degreeStr = "ESE";
				}
				if (degrees > 123 && degrees <= 146)
				{
					degreeStr = "SE";
				}
				if (degrees > 146 && degrees <= 168)
				{
					degreeStr = "SSE";
				}
				if (degrees > 168 && degrees <= 191)
				{
					degreeStr = "S";
				}
				if (degrees > 191 && degrees <= 213)
				{
					degreeStr = "SSW";
				}
				if (degrees > 213 && degrees <= 236)
				{
					degreeStr = "SW";
				}
				if (degrees > 236 && degrees <= 258)
				{
					degreeStr = "WSW";
				}
				if (degrees > 258 && degrees <= 281)
				{
					degreeStr = "W";
				}
				if (degrees > 281 && degrees <= 303)
				{
					degreeStr = "WNW";
				}
				if (degrees > 303 && degrees <= 326)
				{
					degreeStr = "NW";
				}
				if (degrees > 326 && degrees <= 348)
				{
					degreeStr = "NNW";
				}
				if (degrees > 348 && degrees <= 360)
				{
					degreeStr = "N";
				}
				tmpStr2 = tmpStr1 + " " + CommonFunctions.getStringResource(R.string.metar_wind_degrees) + " (" + degreeStr + ") ";
			}
			if (stationObj != null && isMetar && !isafterMetarMain)
			{
				stationObj.WindDirection = degrees;
				if (degrees == -1)
				{
					stationObj.WindDirectionString = "var"; 
				}else
				{
					// Uses the HTML degree entity, so the string is meant for HTML rendering.
					stationObj.WindDirectionString = degrees+ "&#176;";
				}
				if (PreferenceLoader.getInstance().showOriginalStationUnits())
				{
					stationObj.WindSpeed = windcurrentstationval + " " + currentStationUnit;
				}else
				{
					stationObj.WindSpeed = WindConverter.getCurrentMetricWindValue(tmpVal);
				}
			}
			// Original units show the raw value with kt, kts or m/s; otherwise the knot value goes
			// through WindConverter.
			if (PreferenceLoader.getInstance().showOriginalStationUnits())
			{
				returnStr = seperator + " " + tmpStr2 + " " + CommonFunctions.getStringResource(R.string.at) + " "
						+ windcurrentstationval + " " + currentStationUnit + tmpStr3 + addGusts
						+ " ";
			}else
			{
				returnStr = seperator + " " + tmpStr2 + " " + CommonFunctions.getStringResource(R.string.at) + " "
						+ WindConverter.getCurrentMetricWindValue(tmpVal) + "" + tmpStr3 + addGusts
						+ " ";
			}
			
		}
		return returnStr;
	}
}
