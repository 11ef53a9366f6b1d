/*
 * Turns a METAR or TAF report into HTML table rows, one per reported item, and separately derives
 * a flight-rules category and an hPa pressure value from the raw text. parseMetarString drives the
 * main path: it splits the groups after the station identifier into metarArray, walks them, and
 * hands each group to a parse helper chosen by a chain of text, prefix and length tests,
 * concatenating the rows they return. Static fields act as settings and shared state for every
 * helper: metricFormat chooses units, showLocalTime drops UTC times, showRMK controls remarks, and
 * extraSM with extraSMVal carry a whole-mile digit into the next statute-mile group.
 * parseFlightRules and parsePressureOnly work on the raw string on their own, cutting it at the
 * first trend or remark keyword. Labels pass through getLocalizedString, which leaves them as they
 * are, or come from CommonFunctions.getStringResource.
 */
package nl.belnotro.aeroweather.parsing;

import android.util.Log;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.utils.CommonFunctions;

/**
 * Everything here is static, so a setting changed through one of the fields below applies to every
 * later call from anywhere in the program.
 */
public class AeroweatherParser {
    private static String LOG_TAG = "AeroweatherParser : ";
	/**
	 * Set by parseMetarString when a lone digit group appears outside a trend section;
	 * parseVisibilty2 then adds extraSMVal to the next SM value, so "1 1/2SM" shows 1.5 miles. The
	 * SM, KM and CAVOK branches of parseMetarString clear it again after each such group.
	 */
	static boolean extraSM = false;
	static String extraSMVal = "";
	/**
	 * Unit selector read by most helpers, each with its own threshold: 1 gives Fahrenheit
	 * temperatures; up to 2 gives miles and MPH for visibility and wind; 3 and above give km,
	 * meters and km/h there. Cloud layers in parseClouds, windshear heights and icing or
	 * turbulence heights stay in feet up to 3 and switch to meters from 4. The default 2 therefore
	 * shows miles, MPH, feet and Celsius.
	 */
	static int metricFormat = 2;
	/**
	 * When false, the RMK group still ends the walk in parseMetarString, so the remarks are
	 * dropped instead of shown.
	 */
	static boolean showRMK = true;
	static String []metarArray = null;	// maakt metar in delen opgebroken, zodat je er uit de array doorheen kunt lopen
	/**
	 * When true, the time helpers drop the UTC times: parseTimePeriodLong and
	 * parseTemperatureForecast return an empty string, and parseFrom and parseUntil return only
	 * their leading word.
	 */
	static boolean showLocalTime = true;
	
	/**
	 * Runs one sample report through parseMetarString with isMetar set and writes the resulting
	 * HTML to the verbose log; any exception is printed instead.
	 */
	public static void main(String args[]){
		try {
			Log.v(LOG_TAG, parseMetarString("OMDB 080900Z 33010KT 8000 NRC 3/22 Q1000 NOSIG", true));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	* @description -- Returns the text unchanged; no translation is applied.
	* @param str
	* @return
	*/
	private static String getLocalizedString(String str){
		return str;
	}	
	
	/**
	 * Classifies the main part of a report as LIFR, IFR, MVFR or VFR from a ceiling in feet and a
	 * visibility in whole statute miles, and returns an empty string when that part is under 12
	 * characters. The ceiling is the lower of the first BKN and the first OVC layer, or 5000 when
	 * neither is found or a clear-sky marker is present; visibility comes from the first of
	 * several formats that matches.
	 */
	public static String parseFlightRules(String metarstr) {
		String fltrules="LIFR";
		
		// Drops the station identifier and its space; with no space at all, indexOf gives -1, so
		// the start is 0 and the whole string is kept.
		String tmpstr = metarstr.substring(metarstr.indexOf(" ")+1,metarstr.length());
			
		// limit ends up at the earliest of BECMG, TEMPO, FM, INTER and RMK, so only the observed
		// conditions are judged, not forecast changes or remarks. Each keyword counts at its first
		// occurrence anywhere in the text, even inside another group, and a match at index 0 is
		// ignored because the tests need trend > 0. For "15010KT 9999 BKN030 TEMPO 3000" the cut
		// falls just before TEMPO.
		int limit = tmpstr.length();			
		int trend = tmpstr.indexOf("BECMG");
		if (trend>0) limit = trend;
		trend = tmpstr.indexOf("TEMPO");
		if (trend>0 && trend<limit) limit = trend;
		trend = tmpstr.indexOf("FM");
		if (trend>0 && trend<limit) limit = trend;
		trend = tmpstr.indexOf("INTER");
		if (trend>0 && trend<limit) limit = trend;
		trend = tmpstr.indexOf("RMK");
		if (trend>0 && trend<limit) limit = trend;
		
		String mstr = tmpstr.substring(0,limit);

		if (mstr.length() < 12) {
			return "";
		}
		
		// 5000 stands for no ceiling: it is above the 3000 that VFR needs, and the clear-sky
		// markers below keep it.
		int ceiling = 5000;
		if (mstr.indexOf("CAVOK") >= 0) {
			ceiling = 5000;
		} else if (mstr.indexOf("CLR ") >= 0) {
			ceiling = 5000;
		} else if (mstr.indexOf("SKC") >= 0) {
			ceiling = 5000;
		} else if (mstr.indexOf("NSC") >= 0) {
			ceiling = 5000;
		} else if (mstr.indexOf("NCD") >= 0) {
			ceiling = 5000;
		} else {
			int bkn = mstr.indexOf("BKN");
			if (bkn >= 0) {
				// The three digits after BKN are hundreds of feet, so "BKN012" gives 1200.
				ceiling = 100 * Integer.valueOf(mstr.substring(bkn+3,bkn+3+3),10);
			}
			
			int ovc = mstr.indexOf("OVC");
			if (ovc >= 0) {
				// Only the first OVC is read and it replaces the ceiling only when lower: "BKN030
				// OVC008" gives 3000 and then 800.
				int ovcCeiling = 100 * Integer.valueOf(mstr.substring(ovc+3,ovc+3+3),10);
				if (ovcCeiling < ceiling) {
					ceiling = ovcCeiling;
				}
			}
		}
		
		// Visibility is in whole statute miles and 6 stands for six or more.
		int visibility = 6;
		// bepalen van zicht
		if (mstr.indexOf("9999") >= 0) {
			visibility = 6;
		} else if (mstr.indexOf("10SM") >= 0) {
			visibility = 6;
		} else {
			// A statute-mile group must be followed by a space here, so one that ends the cut text
			// is not found and the meter search below runs instead.
			int tmp = mstr.indexOf("SM ");
			if (tmp > 0) {
				// Looks for a slash after the space that starts the SM group; a slash before "SM"
				// marks a fraction.
				int tmp3 = mstr.indexOf("/",mstr.lastIndexOf(" ",tmp));
				if (tmp3 > 0 && tmp3 < tmp) {
					final int numer = Integer.valueOf(mstr.substring(tmp3-1,tmp3-1+1),10);
					final int denom = Integer.valueOf(mstr.substring(tmp3+1,tmp3+1+1),10);
					// Both parts are single digits and the division is integer, so "1/2SM" and
					// "3/4SM" give 0 and "3/2SM" gives 1.
					visibility = numer / denom;
										
					// For a mixed value such as "1 1/2SM" the whole digit sits between spaces
					// three characters before the slash and is added: 0 from the fraction plus 1
					// gives 1.
					if (tmp3-2 >= 0 && tmp3-4 >= 0) {
						if (mstr.charAt(tmp3-2) == ' ' && mstr.charAt(tmp3-4) == ' ') {
							// sm holds the character code, which is compared against the codes of
							// '0' and '9'.
							int sm = mstr.charAt(tmp3-3);
							if (sm >= '0' && sm <= '9') {
								visibility = visibility+Integer.valueOf(Character.toString(mstr.charAt(tmp3-3)),10);							
							}
						}
					}					
				} else {
					// Whole miles between the preceding space and SM: "3SM " gives 3, "P6SM " 6.
					int tmp2 = mstr.lastIndexOf(" ",tmp);
					visibility = Integer.valueOf(mstr.substring(tmp2+1,tmp).replace("P",""),10);
				}
			} else {
				// With no SM group, visibility is taken from the meter group after the wind, found
				// by its "KT " ending. A 'V' six characters past the K means a variable-direction
				// group like "180V240" follows, and the search start is moved 9 characters forward
				// into it.
				tmp = mstr.indexOf("KT ");
				if (tmp > 0) {
					if (mstr.charAt(tmp+6) == 'V') {
						tmp += 9;
					}
					// The first "0 " marks the end of a meter value that ends in zero; it counts
					// only when a space sits four characters before it, so the value has exactly
					// four digits. For "27005KT 3500 BR" this finds 3500, which divided by
					// 1.609344 and by 1000 is 2.17, cut to 2.
					int tmp2 = mstr.indexOf("0 ",tmp);
					if (tmp2-4 >= 0 && mstr.charAt(tmp2-4) == ' ') {
						visibility = (int)(Integer.valueOf(mstr.substring(tmp2-3,(tmp2-3)+4),10)/1.609344/1000);
					} else {
						visibility = 6;
					}
					
				} else {
					// Same search after a wind group in MPS, with every offset one larger for the
					// extra letter.
					tmp = mstr.indexOf("MPS ");
					if (tmp > 0) {
						if (mstr.charAt(tmp+7) == 'V') {
							tmp += 11;
						}
						int tmp2 = mstr.indexOf("0 ",tmp);
						if (tmp2-4 >= 0 && mstr.charAt(tmp2-4) == ' ') {
							visibility = (int)(Integer.valueOf(mstr.substring(tmp2-3,(tmp2-3)+4),10)/1.609344/1000);
						} else {
							visibility = 6;
						}
					} else {
						visibility = 6;
					}
				}					
			}
		}
		
		// A ceiling under 500 or a visibility under 1 gives LIFR. Otherwise the tests run from
		// worst to best, so the worse element decides: ceiling 800 with visibility 6 gives IFR,
		// and ceiling 5000 with visibility 4 gives MVFR.
		if (ceiling >= 500 && visibility >= 1) {
			if (ceiling >= 500 && ceiling < 1000 || visibility >= 1 && visibility < 3) {
				fltrules = "IFR";
			} else if (ceiling >= 1000 && ceiling < 3000 || visibility >= 3 && visibility < 5) {
				fltrules = "MVFR";
			} else if (ceiling >= 3000 && visibility >= 5) {
				fltrules = "VFR";
			} else {
				fltrules = "";
			}
		} else {
			fltrules = "LIFR";
		}
		
		return fltrules;
	}
	
	/**
	 * Returns the pressure in whole hPa from the main part of a report, or 0 when the text is
	 * under 12 characters or has no pressure group. A Q group is read directly, "Q1013" giving
	 * 1013; an A group is inches of mercury with two decimals, so "A2992" becomes 29.92 times
	 * 33.8639, rounded to 1013.
	 */
	public static int parsePressureOnly(String metarstr) {
		int pressure=0;
		
		// Cut at the same keywords and with the same rules as in parseFlightRules.
		String tmpstr = metarstr.substring(metarstr.indexOf(" ")+1,metarstr.length());
		
		int limit = tmpstr.length();			
		int trend = tmpstr.indexOf("BECMG");
		if (trend>0) limit = trend;
		trend = tmpstr.indexOf("TEMPO");
		if (trend>0 && trend<limit) limit = trend;
		trend = tmpstr.indexOf("FM");
		if (trend>0 && trend<limit) limit = trend;
		trend = tmpstr.indexOf("INTER");
		if (trend>0 && trend<limit) limit = trend;
		trend = tmpstr.indexOf("RMK");
		if (trend>0 && trend<limit) limit = trend;
		
		String mstr = tmpstr.substring(0,limit);
		
		if (mstr.length() >= 12) {	
			// The leading space makes the Q start a group; the first such group wins.
			int tmpPressure = mstr.indexOf(" Q");
			if (tmpPressure>=0) {
				pressure = Integer.parseInt(mstr.substring(tmpPressure+2,(tmpPressure+2)+4),10);
			} else {
				// Searching from just after " AUTO" keeps the A of that marker from being read as
				// pressure; without AUTO, indexOf gives -1 and the search starts at 0.
				tmpPressure = mstr.indexOf(" A",mstr.indexOf(" AUTO")+1);
				if (tmpPressure>=0) {
					String pressureStr = mstr.substring(tmpPressure+2,tmpPressure+2+2)+"."+mstr.substring(tmpPressure+4,tmpPressure+4+2);
					pressure = (int) Math.round(Double.parseDouble(pressureStr) * 33.8639);
				}				
			}
		}
		
		return pressure;
	}
	
	
	/**
	 * Turns an hour-pair period into "from:to" text. "1218" gives "12:00:18:00"; a 6-character
	 * "081218" skips the leading day pair and gives the same. Any other length leaves both parts
	 * empty and returns ":".
	 */
	public static String parseTimePeriod(String elemStr) {
		String tmpTimeFrom="";
		String tmpTimeTo="";
		if (elemStr.length() == 4) {
			tmpTimeFrom = elemStr.substring(0,2)+":00";
			tmpTimeTo = elemStr.substring(2,4)+":00";
		}
		if (elemStr.length() == 6) {
			tmpTimeFrom = elemStr.substring(2,4)+":00";
			tmpTimeTo = elemStr.substring(4,6)+":00";
		}
		
		String returnStr = tmpTimeFrom+":"+tmpTimeTo;
		return returnStr;		
	}
	
	/**
	 * Reads a 9-character "ddhh/ddhh" period: "0812/0918" gives "12:00 <to> 18:00 UTC (09.)",
	 * showing the end day only. The result is empty when showLocalTime is set, and the times are
	 * left empty for other lengths.
	 */
	public static String parseTimePeriodLong(String elemStr) {
		String tmpTimeFrom="";
		String tmpTimeTo="";
		String dateStr="";
		int    dateVal=0;
		if (elemStr.length() == 9) {
			tmpTimeFrom = elemStr.substring(2,4)+":00";						
			tmpTimeTo = elemStr.substring(7,9)+":00";					
			dateVal = Integer.parseInt(elemStr.substring(5,7),10);
			
			dateStr = " ("+elemStr.substring(5,7)+".)";	
		}		
		String returnStr;
		if (showLocalTime) {
			returnStr = "";
		} else {
			returnStr = tmpTimeFrom+" "+CommonFunctions.getStringResource(R.string.to)+" "+tmpTimeTo+" "+getLocalizedString("UTC")+dateStr;
		}
		return returnStr;		
	}
	/**
	 * Wraps a day number above 31 by subtracting 31, so 32 becomes 1; smaller values pass through.
	 */
	public static int adjustLocalTimeDay(int aDay, int aHour) {
		int day = aDay;
		if (day > 31)
			day -= 31;

		return day;
	}
	
	/**
	 * Puts "<br>" in front of every occurrence of tag. After an insert, the search resumes at
	 * tmppos+5: the tag has moved four places to tmppos+4, and starting one past it keeps the same
	 * occurrence from being found again, which would otherwise repeat without end. "A TEMPO B
	 * TEMPO" becomes "A <br>TEMPO B <br>TEMPO".
	 */
	public static String scanAndInsertTag(String tag, String inText) {
		int tmppos;
		String formattedText;
		String outText;
		formattedText = inText;

		int i = 0;
		do {
			tmppos = formattedText.indexOf(tag,i);
			if (tmppos >= 0) {
				outText = formattedText.substring(0,tmppos)+"<br>"+formattedText.substring(tmppos,formattedText.length());
				formattedText = outText;
				
				i = tmppos+5;
			}
		} while (tmppos >= 0);
		
		return formattedText;
	}	
	
	/**
	 * Returns the report for display, or "No Data Available." for an empty string. With doFormat,
	 * the station identifier and its space are kept as they are and a line break is put before
	 * each TEMPO, BECMG, FM and PROB in the rest, each pass working on the output of the previous
	 * one. The letters are matched anywhere, even inside a longer group. A report with no space
	 * gives an empty prefix and is scanned whole.
	 */
	public static String formatRawData(String rawData, boolean doFormat) {
		String localizedString;
		if ("".equals(rawData))
			localizedString = getLocalizedString("No Data Available.");
		else {
			if (doFormat) {
				String savedIcao = rawData.substring(0, rawData.indexOf(" ")+1);
				String tmpstr = rawData.substring(rawData.indexOf(" ")+1,rawData.length());	
				localizedString = scanAndInsertTag("TEMPO", tmpstr);
				tmpstr = localizedString;
				localizedString = scanAndInsertTag("BECMG", tmpstr);
				tmpstr = localizedString;
				localizedString = scanAndInsertTag("FM", tmpstr);
				tmpstr = localizedString;
				localizedString = scanAndInsertTag("PROB", tmpstr);
				
				localizedString = savedIcao + localizedString;
			}
			else
				localizedString = rawData;	
		}
		return localizedString;
	}

	/**
	 * True when Double.parseDouble accepts the text, which includes forms such as "1e3", "NaN" and
	 * values with surrounding spaces; null and every other failure give false because the
	 * exception is swallowed.
	 */
	public static boolean isNumeric(String str) {
		boolean returnVal=false;
		try 
		{
		    @SuppressWarnings("unused")
			double d = Double.parseDouble(str);
		    returnVal = true;
		}
		catch (Exception ex) {
			
		}
		return returnVal;
	}

	/**
	 * Turns a wind group such as "27015G25KT" into one HTML row: three direction characters, a
	 * two-digit speed, optional gust digits after G, then the unit. "00000" in the first five
	 * characters gives calm. Knots and MPS each get an approximate second unit chosen by
	 * metricFormat, and the direction becomes one of 16 compass points.
	 */
	public static String parseWind(String elemStr) {
		String returnStr;

		final String zeroWind = "00000";
		if (zeroWind.equals(elemStr.substring(0,5)))
			returnStr = "<tr valign='top'><td>Wind: </td><td>calm</td></tr>";
		else {
			String tmpStr1=elemStr.substring(0,3);
	
			int tmpVal;
			Log.v(LOG_TAG, elemStr.substring(3,5));
			// If the two speed characters do not parse as a number, only the second one is read.
			if (!isNumeric(elemStr.substring(3,5))) {
				tmpVal = Integer.parseInt(elemStr.substring(4,5),10);
			} else {
				tmpVal = Integer.parseInt(elemStr.substring(3,5),10);
			}
			String tmpStr3="";
			String addGusts = "";
	
			if (elemStr.indexOf("KT") > 0) {
				tmpStr3 = "knots";
				if (metricFormat <= 2) {
					// The product keeps only its first four characters before rounding; n is 10 to
					// the power 0, that is 1, so the rounding is to a whole number still printed
					// as a double. 15 knots gives 17.262, cut to 17.2, shown as "~17.0 MPH".
					String tmpStr = String.valueOf((tmpVal * 1.1508122));
					double n = Math.pow(10,2 + (-2));
					double m;
					m = Double.parseDouble(tmpStr.substring(0,4));
					tmpStr = String.valueOf(Math.round(m * n) / n);
					tmpStr3 = tmpStr3 + " (~"+tmpStr+" MPH)";
					// Gust digits are read at fixed places 6 and 7, which fits a two-digit speed:
					// "27015G25KT" gives 25, which is 28.77, cut to 28.7 and shown as 29.0.
					if (elemStr.indexOf("G") > 0) {
						tmpStr = String.valueOf(Integer.parseInt(elemStr.substring(6,8),10)*1.1508122);
						n = Math.pow(10,2 + (-2));
						double m2;						
						m = Double.parseDouble(tmpStr.substring(0,4));
						m2 = Math.round(m * n) / n;
						tmpStr = " (~"+String.valueOf(m2)+" MPH)";
						addGusts = " gusting "+CommonFunctions.getStringResource(R.string.to)+" "+Integer.parseInt(elemStr.substring(6,8),10) + " knots"+tmpStr;
					}												
				}	
	
		
				if (metricFormat >= 3) {
					// Cut to four characters and then rounded: 15 knots is 27.78, cut to 27.7,
					// shown as 28 km/h.
					String tmpStr = String.valueOf((tmpVal * 1.852)); 
					double n = Double.parseDouble(tmpStr.substring(0,4));

					tmpStr3 = tmpStr3 + " (~" + Math.round(n) +
										" km/h)";
					
					if (elemStr.indexOf("G") > 0) {
						tmpStr = String.valueOf((Integer.parseInt(elemStr.substring(6,8),10) * 1.852)); 
						n = Double.parseDouble(tmpStr.substring(0,4));
	
						tmpStr = " (~" + Math.round(n) + " km/h)";
						addGusts = " gusting "+CommonFunctions.getStringResource(R.string.to)+" "+Integer.parseInt(elemStr.substring(6,8),10) + " knots"+tmpStr;
					}
				}
			}
	
			// An MPS group is converted the same way, with 2.237 for the MPH figure and 3.6 for
			// km/h: 5 MPS gives 18.0 and is shown as 18 km/h.
			if (elemStr.indexOf("MPS") > 0) {
				tmpStr3 = "MPS";
				
				if (metricFormat <= 2) {
					String tmpStr;
					tmpStr = String.valueOf((tmpVal * 2.237));
					double n = Math.pow(10,2 + (-2));
					double m = Double.parseDouble(tmpStr.substring(0,4));
					tmpStr3 = tmpStr3 + " (~" + String.valueOf(Math.round(m * n) / n) +
										" MPH)";
					if (elemStr.indexOf("G") > 0) {
						tmpStr = String.valueOf((Integer.parseInt(elemStr.substring(6,8),10) * 2.237));
						n = Math.pow(10,2 + (-2));
						m = Double.parseDouble(tmpStr.substring(0,4));
	
						tmpStr = " (~" + String.valueOf(Math.round(m * n) / n) + " MPH)";
						addGusts = " "+getLocalizedString("gusting")+" "+CommonFunctions.getStringResource(R.string.to)+" "+Integer.parseInt(elemStr.substring(6,8),10) + " MPS"+tmpStr;
					}
				}
				if (metricFormat >= 3) {
					String tmpStr;
					tmpStr = String.valueOf((tmpVal * 3.6));
					double n = Double.parseDouble(tmpStr.substring(0,Math.min(4,tmpStr.length())));

					tmpStr3 = tmpStr3 + " (~" + Math.round(n) +
										" km/h)";
					if (elemStr.indexOf("G") > 0) {
						tmpStr = String.valueOf((Integer.parseInt(elemStr.substring(6,8),10) * 3.6));
						n = Double.parseDouble(tmpStr.substring(0,4));
	
						tmpStr = " (~" + Math.round(n) + " km/h)";
						addGusts = " "+getLocalizedString("gusting")+" "+CommonFunctions.getStringResource(R.string.to)+" "+Integer.parseInt(elemStr.substring(6,8),10) + " MPS"+tmpStr;
						
					}
				}
	
			}
	
			String windStr;
			// VRB replaces the direction text with "variable" and skips the compass lookup.
			if ("VRB".equals(tmpStr1))
				windStr = getLocalizedString("variable")+" ";
			else {
				int deg = Integer.parseInt(tmpStr1,10);
				String degStr="";
				// Sixteen sectors of about 22.5 degrees, each upper bound inclusive: 0 to 11 is N,
				// 12 to 33 NNE, and so on up to 349 to 360, which is N again. 270 falls in 259 to
				// 281 and gives W; a value over 360 leaves the point empty.
				final int no = 0;
				final int no1 = 11;
				if (deg >= no && deg <= no1) degStr = "N";
				final int ne = 33;
				if (deg >  no1 && deg  <= ne) degStr = "NNE";
				final int ne2 = 56;
				if (deg >  ne && deg  <= ne2) degStr = "NE";
				final int ene = 78;
				if (deg >  ne2 && deg <= ene) degStr = "ENE";
				final int oe = 101;
				if (deg >  ene && deg <= oe) degStr = "E";
				final int ese = 123;
				if (deg >  oe && deg <= ese) degStr = "ESE";
				final int se = 146;
				if (deg >  ese && deg <= se) degStr = "SE";
				final int sse = 168;
				if (deg >  se && deg <= sse) degStr = "SSE";
				final int s = 191;
				if (deg >  sse && deg <= s) degStr = "S";
				final int ssw = 213;
				if (deg >  s && deg <= ssw) degStr = "SSW";
				final int sw = 236;
				if (deg >  ssw && deg <= sw) degStr = "SW";
				final int wsw = 258;
				if (deg >  sw && deg <= wsw) degStr = "WSW";
				final int w = 281;
				if (deg >  wsw && deg <= w) degStr = "W";
				final int wnw = 303;
				if (deg >  w && deg <= wnw) degStr = "WNW";
				final int nw = 326;
				if (deg >  wnw && deg <= nw) degStr = "NW";
				final int nnw = 348;
				if (deg >  nw && deg <= nnw) degStr = "NNW";
				final int n = 360;
				if (deg >  nnw && deg <= n) degStr = "N";
				windStr = tmpStr1+" "+getLocalizedString("degrees")+" ("+degStr+") ";
			}
			returnStr = "<tr valign='top'><td>"+getLocalizedString("Wind: ")+"</td><td>"+windStr+tmpVal+" "+tmpStr3 + (addGusts) + "</td></tr>";		}

		return returnStr;
	}

	/**
	 * Builds the HTML rows for one report; with isMetar false it is handled as a TAF, so a
	 * validity period near the start gets a Forecast header once. afterTempo, isTempo and isBecmg
	 * track an open TEMPO or BECMG row, whose time cell is closed by the next period group;
	 * prevWeather lets two weather groups share one row. Groups that match no test, such as the
	 * issue time "081200Z", add nothing.
	 */
	public static String parseMetarString(String metarStrOrig, boolean isMetar) {
		boolean afterTempo=false;
		boolean isTempo=false;
		boolean isBecmg=false;
		boolean isForecast=true;
		boolean prevWeather=false;
		String metarStr="";
		String metarTxt="";
		// Each call replaces the shared array that parseRMK reads, so calls must not overlap. It
		// holds one slot per group after the station identifier, so the last slot is the last group.
		metarArray = new String[metarStrOrig.split("[ \n]", -1).length - 1];		// maakt metar in delen opgebroken, zodat je er uit de array doorheen kunt lopen

		if (metarStr == "NIL" || metarStr == "CLR") {
			metarTxt = "NIL";
		} else {
			// Line breaks become spaces so a wrapped report splits like a single line.
			for (int i=0;i<metarStrOrig.length();i++) {
				if (metarStrOrig.charAt(i) == '\n') {
					metarStr=metarStr+" ";
				} else {
					metarStr = metarStr+metarStrOrig.charAt(i);
				}
			}
			// Without any space there are no groups after the station identifier and the result
			// stays empty.
			int tmppos = metarStr.indexOf(" ");
			if (tmppos!=-1) {
				// split the groups after the station identifier
				int i=0;
				// Groups are split on single spaces; two spaces in a row give an empty group, which
				// is skipped below.
				do {
					String tmpStr;
					int tmppos2 = tmppos+1;
					tmppos = metarStr.indexOf(" ",tmppos2);
					if (tmppos == -1) {
						tmpStr = metarStr.substring(tmppos2,metarStr.length());
						metarArray[i] = tmpStr;						
						i++;
						break;
					}
					tmpStr = metarStr.substring(tmppos2,tmppos);						
					metarArray[i] = tmpStr;						
					i++;
				}  while (tmppos != -1) ;

				// The tests below use indexOf, so their order decides which handler claims a group:
				// any group containing "RE" goes to parseRecent before the FM, TL and number tests run.
				for (int i2=0;i2<metarArray.length;i2++) {
					if (metarArray[i2] != null && !metarArray[i2].isEmpty()) {
						// NIL or CNL anywhere in a group adds a note row, and the walk continues.
						if (metarArray[i2].indexOf("NIL") >= 0) {
							metarTxt = metarTxt +
								"<tr valign='top'><td colspan='2'>"+getLocalizedString("No Data Available.")+
								" (NIL)</td> ";									
						} else if (metarArray[i2].indexOf("CNL") >= 0) {
							metarTxt = metarTxt +
							   "<tr valign='top'><td colspan='2'>"+getLocalizedString("Cancelled.")+
							   " (CNL)</td> ";									
						} else if (metarArray[i2].indexOf("COR") >= 0) {
							// corrections are not reported
						} else if (metarArray[i2].indexOf("TEMP") >= 0) {
							metarTxt = metarTxt +
							  "<tr valign='top'><td class='label'>"+getLocalizedString("TEMPORARY")+"</td> ";
							afterTempo = true;
							isTempo = true;
							prevWeather = false;
						} else if (metarArray[i2].indexOf("BECMG") >= 0) {
							metarTxt = metarTxt +
							  "<tr valign='top'><td class='label'>"+getLocalizedString("BECOMING")+"</td> ";
							afterTempo = true;
							isBecmg = true;
							prevWeather = false;
						} else if (metarArray[i2].indexOf("RMK") >= 0) {
							if (showRMK) {
								metarTxt = metarTxt + parseRMK(i2);
							}
							break;						
						} else if (metarArray[i2].length()==3 && (metarArray[i2].indexOf("BLU") >= 0 ||
								metarArray[i2].indexOf("WHT") >= 0 || metarArray[i2].indexOf("GRN") >= 0 ||
								metarArray[i2].indexOf("YLO") >= 0 || metarArray[i2].indexOf("AMB") >= 0 ||
								metarArray[i2].indexOf("RED") >= 0)) {
							metarTxt = metarTxt + parseColorCode(metarArray[i2]);
						} else if (metarArray[i2].indexOf("AUTO") >= 0) {
							// automated station marker is skipped
						} else if (metarArray[i2].indexOf("NOSIG") >= 0) {
							metarTxt = metarTxt +
							  "<tr valign='top'><td colspan='2'>"+getLocalizedString("No significant changes.")+"</td></tr>";						
						} else if (metarArray[i2].indexOf("RE") >= 0) {
							metarTxt = metarTxt + parseRecent(metarArray[i2]);
						} else if (metarArray[i2].indexOf("FM") >= 0) {
							metarTxt = metarTxt +
							  "<tr valign='top'><td colspan='2' class='timeSpan'>"+parseFrom(metarArray[i2])+": </td></tr>";						
							prevWeather = false;
						} else if (metarArray[i2].indexOf("TL") >= 0) {
							metarTxt = metarTxt +
							  "<tr valign='top'><td colspan='2' class='timeSpan'>"+parseUntil(metarArray[i2])+": </td></tr>";						
						} else if ((metarArray[i2].charAt(0) >= '0' && metarArray[i2].charAt(0) <= '9') &&
								(metarArray[i2].length() >= 5 && metarArray[i2].length() <= 7) && 
								(metarArray[i2].charAt(4) == 'N' || metarArray[i2].charAt(4) == 'E' || metarArray[i2].charAt(4) == 'S' || metarArray[i2].charAt(4) == 'W' || metarArray[i2].indexOf("NDV") >= 0)) {
							metarTxt = metarTxt + parseVisibilty3(metarArray[i2]);							
						} else if ((metarArray[i2].charAt(0) >= '0' && metarArray[i2].charAt(0) <= '4') &&
								(metarArray[i2].length() == 6 && metarArray[i2].indexOf("/") == -1)) {
							metarTxt = metarTxt +
							  "<tr valign='top'><td class='labelForecast'>"+getLocalizedString("Forecast: ")+"</td><td class='timeSpan'>"+parseTimePeriod(metarArray[i2])+"</td></tr>";
							isForecast=false;
						} else if ((metarArray[i2].charAt(0) >= '0' && metarArray[i2].charAt(0) <= '9') &&
								(metarArray[i2].indexOf("/") >= 0 && metarArray[i2].length() == 9 && metarArray[i2].charAt(0) != 'R')) {
							if (isTempo || isBecmg) {
								metarTxt = metarTxt + "<td class='timeSpan'>" + parseTimePeriodLong(metarArray[i2]) + "</td></tr>";
								isTempo = false;
								isBecmg = false;
							}
							if (isForecast && !isMetar) {
								metarTxt = metarTxt +
								  "<tr valign='top'><td class='labelForecast'>"+getLocalizedString("Forecast: ")+"</td><td class='timeSpan'>"+parseTimePeriodLong(metarArray[i2])+"</td></tr>";
								isForecast=false;
							}
						} else if (metarArray[i2].indexOf("CAVOK") >= 0) {
							metarTxt = metarTxt + parseVisibilty2(metarArray[i2]);
							extraSM = false;															
						} else if (metarArray[i2].indexOf("KM") >= 0) {
							metarTxt = metarTxt + parseVisibilty2(metarArray[i2]);
							extraSM = false;															
						} else if (metarArray[i2].indexOf("SM") >= 0) {
							metarTxt = metarTxt + parseVisibilty2(metarArray[i2]);
							extraSM = false;															
						} else if ((metarArray[i2].charAt(0) >= '0' && metarArray[i2].charAt(0) <= '9') &&
								(metarArray[i2].length() == 4) && afterTempo) {							
							if ((metarArray[i2].charAt(2) == '0' && metarArray[i2].charAt(3) == '0') ||
									metarArray[i2].charAt(2) == '9' && metarArray[i2].charAt(3) == '9') {
								metarTxt = metarTxt + parseVisibilty(metarArray[i2]);
							} else {
								if (isTempo) {
									metarTxt = metarTxt + "<td class='timeSpan'>" + parseTimePeriod(metarArray[i2]) + "</td></tr>";
								}
								if (isBecmg) {
									metarTxt = metarTxt + "<td class='timeSpan'>" + parseTimePeriod(metarArray[i2]) + "</td></tr>";
								}
								afterTempo = false;
								isTempo = false;
								isBecmg = false;
							}
						} else if ((metarArray[i2].charAt(0) >= '0' && metarArray[i2].charAt(0) <= '9') &&
								(metarArray[i2].length() == 1)) {
							if (!afterTempo) {
								extraSMVal = Character.toString(metarArray[i2].charAt(0));
								extraSM = true;
							} else {
								metarTxt = metarTxt + parseVisibilty2(metarArray[i2]);							
							}
						} else if ((metarArray[i2].charAt(0) >= '0' && metarArray[i2].charAt(0) <= '9') &&
								(metarArray[i2].length() == 3) && afterTempo) {
							if (metarArray[i2].indexOf("SM") >= 0) {
								metarTxt = metarTxt + parseVisibilty2(metarArray[i2]);
							} else if (metarArray[i2].charAt(0) > '2') {
								metarTxt = metarTxt + parseVisibilty(metarArray[i2]);
							}
						} else if ((metarArray[i2].indexOf("KT") >= 0 || metarArray[i2].indexOf("MPS") >= 0) && metarArray[i2].indexOf("WS") < 0) {
							metarTxt = metarTxt + parseWind(metarArray[i2])+" ";
							if (i2+1<metarArray.length && metarArray[i2+1].startsWith("V", 3)) {
								metarTxt = metarTxt + parseVariableWind(metarArray[i2+1]);
								i2++;
							}
						} else if ((metarArray[i2].charAt(0) >= '0' && metarArray[i2].charAt(0) <= '9') &&
								(metarArray[i2].length() == 4) && !afterTempo) {							
							if (i2 <= 1 && !isMetar) {
								metarTxt = metarTxt +
								  "<tr valign='top'><td class='labelForecast'>"+getLocalizedString("Forecast: ")+"</td><td class='timeSpan'>"+parseTimePeriod(metarArray[i2])+"</td></tr>";
								isForecast=false;
							} else {
								metarTxt = metarTxt + parseVisibilty(metarArray[i2]);
							}														
						} else if (metarArray[i2].indexOf("NCD") >= 0) {
							metarTxt = metarTxt +
							  "<tr valign='top'><td>"+getLocalizedString("Clouds: ")+"</td><td>"+getLocalizedString("no clouds detected")+"</td></tr>";
						} else if (metarArray[i2].indexOf("SCT") >= 0 || metarArray[i2].indexOf("FEW") >= 0 ||
								metarArray[i2].indexOf("BKN") >= 0 || metarArray[i2].indexOf("OVC") >= 0) {
							metarTxt = metarTxt + "<tr valign='top'><td>"+getLocalizedString("Clouds: ")+"</td><td>";
							metarTxt = metarTxt + parseClouds(metarArray[i2]);
							if (i2+1<metarArray.length) {
								if (metarArray[i2+1].indexOf("SCT") >= 0 || metarArray[i2+1].indexOf("FEW") >= 0 ||
										metarArray[i2+1].indexOf("BKN") >= 0 || metarArray[i2+1].indexOf("OVC") >= 0) {
									metarTxt = metarTxt + "<br id='tbr'>" + parseClouds(metarArray[i2+1]);
									i2++;									
									if (i2+1<metarArray.length) {
										if (metarArray[i2+1].indexOf("SCT") >= 0 || metarArray[i2+1].indexOf("FEW") >= 0 ||
												metarArray[i2+1].indexOf("BKN") >= 0 || metarArray[i2+1].indexOf("OVC") >= 0) {
											metarTxt = metarTxt + "<br id='tbr'>" + parseClouds(metarArray[i2+1]);
											i2++;									
											if (i2+1<metarArray.length) {
												if (metarArray[i2+1].indexOf("SCT") >= 0 || metarArray[i2+1].indexOf("FEW") >= 0 ||
														metarArray[i2+1].indexOf("BKN") >= 0 || metarArray[i2+1].indexOf("OVC") >= 0) {
													metarTxt = metarTxt + "<br id='tbr'>" + parseClouds(metarArray[i2+1]) + "</td></tr>";
													i2++;									
												} else {
													metarTxt = metarTxt + "</td></tr>";																					
												}
											} else {
												metarTxt = metarTxt + "</td></tr>";																
											}										
										} else {
											metarTxt = metarTxt + "</td></tr>";																					
										}
									} else {
										metarTxt = metarTxt + "</td></tr>";																
									}								
								} else {
									metarTxt = metarTxt + "</td></tr>";																			
								}
							} else {
								metarTxt = metarTxt + "</td></tr>";								
							}								
						} else if (metarArray[i2].indexOf("WS") >= 0 && metarArray[i2].length() == 2) {
							// windshear group followed by a runway or "ALL RWY"
							if (i2+1<metarArray.length) {
								if (metarArray[i2+1].charAt(0) == 'R') {
									metarTxt = metarTxt + parseWindshearRwy(metarArray[i2+1]);
									i2++;
								} else if (metarArray[i2+1].charAt(0) == 'A') {
									i2++;
									if (i2+1<metarArray.length && metarArray[i2+1].charAt(0) == 'R') {
										metarTxt = metarTxt + parseWindshearRwy("ALL RWY");
										i2++;
									}
								}
							}
						} else if (metarArray[i2].indexOf("WS") >= 0 && metarArray[i2].length() > 4) {
							metarTxt = metarTxt + parseWindshear(metarArray[i2]);
						} else if (
				(metarArray[i2].charAt(0) >= '0' && metarArray[i2].charAt(0) <= '9') &&
								(metarArray[i2].length() == 8)
								) {
							metarTxt = metarTxt + parseRunwayReport(metarArray[i2]);
						} else if (metarArray[i2].indexOf("VV") >= 0 ||
								metarArray[i2].indexOf("CLR") >= 0 ||
								metarArray[i2].indexOf("SKC") >= 0 ) {							
							metarTxt = metarTxt +
							"<tr valign='top'><td></td><td>"+parseClouds2(metarArray[i2])+"</td></tr>";														
						} else if (metarArray[i2].indexOf("NSW") >= 0) {
							metarTxt = metarTxt +
							  "<tr valign='top'><td>"+getLocalizedString("Weather: ")+"</td><td>"+getLocalizedString("No significant weather")+"</td></tr>";
						} else if (metarArray[i2].indexOf("NSC") >= 0) {
							metarTxt = metarTxt +
							  "<tr valign='top'><td>"+getLocalizedString("Clouds: ")+"</td><td>"+getLocalizedString("No significant clouds")+"</td></tr>";
						} else if ((metarArray[i2].charAt(0) == 'Q' || metarArray[i2].charAt(0) == 'A') &&
								(metarArray[i2].length() == 4 || metarArray[i2].length() == 5)) {
							// pressure group is not shown
						} else if (metarArray[i2].indexOf("QNH") >= 0 && metarArray[i2].indexOf("INS") >=0) {
							metarTxt = metarTxt + parsePressureForecast(metarArray[i2]);
						} else if (metarArray[i2].charAt(0) == 'R' && metarArray[i2].indexOf("/") >= 0) {
							metarTxt = metarTxt + parseTrendRVR(metarArray[i2]);															
						} else if ((metarArray[i2].charAt(0) == '5' || metarArray[i2].charAt(0) == '6') && metarArray[i2].length() == 6) {
							metarTxt = metarTxt + parseIcingTurbulence(metarArray[i2]);
						} else if (metarArray[i2].indexOf("/") >= 0 && metarArray[i2].charAt(0) == 'T') {
							int secondTemp=metarArray[i2].lastIndexOf("T");
							
							if (secondTemp >= 4) {
								metarTxt = metarTxt + parseTemperatureForecast(metarArray[i2].substring(0,secondTemp));

								String tmpStr; 
								tmpStr=metarArray[i2].substring(secondTemp,metarArray[i2].length());
								metarTxt = metarTxt + parseTemperatureForecast(tmpStr);								
							} else {															
								metarTxt = metarTxt + parseTemperatureForecast(metarArray[i2]);
							}
						} else if (metarArray[i2].indexOf("/") >= 0 && (metarArray[i2].charAt(0) == 'M' || (metarArray[i2].charAt(0) >= '0' && metarArray[i2].charAt(0) <= '9'))) {
								metarTxt = metarTxt + "";
						} else if ((metarArray[i2].charAt(0) >= 'A' || metarArray[i2].charAt(0) == '-' || metarArray[i2].charAt(0) == '+') && metarArray[i2].length() <= 8 && metarArray[i2].indexOf("/") == -1) {
							Log.v(LOG_TAG, metarArray[i2]);							
							if (!prevWeather) {
								metarTxt = metarTxt +
								  "<tr valign='top'><td>"+getLocalizedString("Weather: ")+"</td><td>"+parseWeather(metarArray[i2])+"</td></tr>";								
								prevWeather = true;
							} else {
								metarTxt = metarTxt.substring(0,metarTxt.length()-10);
								metarTxt = metarTxt + "; "+parseWeather(metarArray[i2])+"</td></tr>";								
								prevWeather = false;
							}
						} else if (
								(metarArray[i2].indexOf("//") == 0) 
							) {
						}
					}
				}								
			}
		}
		return metarTxt;
	}

	
	/**
	 * Joins every group after index rmkIndex from the shared array that parseMetarString fills. It
	 * therefore reflects only the most recent parse.
	 */
	public static String parseRMK(int rmkIndex) {
		String remarks="";
		String returnStr;
		// Each remark is followed by a space; an RMK with nothing after it gives an empty Remarks
		// cell.
		for (int j=rmkIndex+1;j<metarArray.length;j++) {
			remarks = remarks+metarArray[j]+" ";
		}
		returnStr = "<tr valign='top'><td>"+getLocalizedString("Remarks:")+"</td><td>"+remarks+"</td></tr>";		
		return returnStr;
	}

	/**
	 * Names equal the three-letter codes so Enum.valueOf can look them up; WHT has no case below
	 * and falls to the default, shown without color.
	 */
	private enum ColorTextEnum 
	{
		BLU,
		WHT,
		GRN,
		YLO,
		AMB,
		RED
	}

	public static String parseColorCode(String elemStr) {
		String returnStr;
		String colortext;
		
		colortext = elemStr;
		// valueOf throws IllegalArgumentException for any text that is not exactly one of the six
		// names, and nothing here catches it; parseMetarString passes only three-letter groups
		// containing one of them.
		ColorTextEnum colorEnum = Enum.valueOf(ColorTextEnum.class, colortext);		

		switch (colorEnum) {
			case BLU: colortext = "<span style='color:skyblue'>" + elemStr + "</span>"; 
			  break;
			case GRN: colortext = "<span style='color:limegreen'>" + elemStr + "</span>"; 
			  break;
			case YLO: colortext = "<span style='color:yellow'>" + elemStr + "</span>"; 
			  break;
			case AMB: colortext = "<span style='color:#FFBF00'>" + elemStr + "</span>"; 
			  break;
			case RED: colortext = "<span style='color:red'>" + elemStr + "</span>"; 
			  break;
			default: 
			  break;
		}
		returnStr = "<tr valign='top'><td>"+getLocalizedString("Mil-Code: ")+"</td><td>"+colortext+"</td></tr>";
		return returnStr;
	}
	
	/**
	 * Reads the two letters after "RE": "RERA" gives "recent rain" and "RETSRA" only "recent
	 * thunderstorm". An unknown code leaves the description empty.
	 */
	public static String parseRecent(String elemStr) {
		String descStr = elemStr.substring(2,4);
		String desc = parseWeatherDescriptor(descStr);
		String returnStr;
		returnStr = "<tr valign='top'><td>"+getLocalizedString("Info: ")+"</td><td>"+getLocalizedString("recent")+" "+ desc + "</td></tr>";

		return returnStr;
	}

	/**
	 * Formats an FM group as "from hh:mm UTC": "FM1230" or "FM1230Z" give 12:30, "FM12" gives
	 * 12:00, and the 8-character "FM081230" adds the day as " (08.)". With showLocalTime only the
	 * word and a space are returned.
	 */
	public static String parseFrom(String elemStr) {
		String tmpTimeFrom="";
		String dateStr="";
		int    dateVal=0;
		if (elemStr.length() == 7 && elemStr.charAt(6) == 'Z') {
			tmpTimeFrom = elemStr.substring(2,4)+":"+elemStr.substring(4,6);
		}
		if (elemStr.length() == 6) {
			tmpTimeFrom = elemStr.substring(2,4)+":"+elemStr.substring(4,6);
		}
		if (elemStr.length() == 4) {
			tmpTimeFrom = elemStr.substring(2,4)+":00";
		}
		if (elemStr.length() == 8) {
			tmpTimeFrom = elemStr.substring(4,6)+":"+elemStr.substring(6,8);
			dateStr = " ("+elemStr.substring(2,4)+".)";
			dateVal = Integer.parseInt(elemStr.substring(2,4),10);
		}
		String returnStr;
		if (showLocalTime) {
			returnStr = CommonFunctions.getStringResource(R.string.from)+" ";
		} else {
			returnStr = CommonFunctions.getStringResource(R.string.from)+" "+tmpTimeFrom+" "+getLocalizedString("UTC")+dateStr;
		}		
		return returnStr;
	}
	/**
	 * Only a 6-character "TLhhmm" group gets a time, "TL1530" giving 15:30; other lengths return
	 * an empty string.
	 */
	public static String parseUntil(String elemStr) {
		String returnStr;
		if (elemStr.length() == 6) {
			String tmpTimeFrom = elemStr.substring(2,4)+":"+elemStr.substring(4,6);
			if (showLocalTime) {
				returnStr = CommonFunctions.getStringResource(R.string.until)+" ";
			} else {
				returnStr = CommonFunctions.getStringResource(R.string.until)+" "+tmpTimeFrom+" "+getLocalizedString("UTC");
			}
		} else {
			returnStr = "";
		}
		return returnStr;
	}

	/**
	 * Constant names equal the two-letter weather codes, so parseWeatherDescriptor can map a code
	 * with Enum.valueOf.
	 */
	public enum WeatherDescriptorEnum
	{
		MI,
		BC,
		PR,
		DR,
		BL,
		SH,
		TS,
		FZ,
		DZ,
		RA,
		SN,
		SG,
		IC,
		PL,
		GR,
		GS,
		FG,
		BR,
		FU,
		VA,
		DU,
		SA,
		HZ,
		PO,
		SQ,
		FC,
		SS,
		DS,
		CB
	};
	/**
	 * Maps one two-letter code to its description, or to "" when the code is not a constant name
	 * or is null, because the exception from valueOf is caught.
	 */
	public static String parseWeatherDescriptor(String descStr) {
		String desc2="";
		try {
			WeatherDescriptorEnum descEnum = Enum.valueOf(WeatherDescriptorEnum.class, descStr);		
	
			switch (descEnum) {
				case MI: desc2 = getLocalizedString("shallow");
					break;
				case BC: desc2 = getLocalizedString("patches"); 
					break;
				case PR: desc2 = getLocalizedString("partial"); 
					break;
				case DR: desc2 = getLocalizedString("low drifting"); 
					break;
				case BL: desc2 = getLocalizedString("blowing"); 
					break;
				case SH: desc2 = getLocalizedString("showers"); 
					break;
				case TS: desc2 = getLocalizedString("thunderstorm"); 
					break;
				case FZ: desc2 = getLocalizedString("freezing"); 
					break;
				case DZ: desc2 = getLocalizedString("drizzle"); 
					break;
				case RA: desc2 = getLocalizedString("rain"); 
					break;
				case SN: desc2 = getLocalizedString("snow"); 
					break;
				case SG: desc2 = getLocalizedString("snow grains"); 
					break;
				case IC: desc2 = getLocalizedString("ice crystals"); 
					break;
				case PL: desc2 = getLocalizedString("ice pellets"); 
					break;
				case GR: desc2 = getLocalizedString("hail"); 
					break;
				case GS: desc2 = getLocalizedString("small hail or snow pellets"); 
					break;
				case FG: desc2 = getLocalizedString("fog"); 
					break;
				case BR: desc2 = getLocalizedString("mist"); 
					break;
				case FU: desc2 = getLocalizedString("smoke"); 
					break;
				case VA: desc2 = getLocalizedString("volcanic ash"); 
					break;
				case DU: desc2 = getLocalizedString("widespread dust"); 
					break;
				case SA: desc2 = getLocalizedString("sand"); 
					break;
				case HZ: desc2 = getLocalizedString("haze"); 
					break;
				case PO: desc2 = getLocalizedString("dust/sand whirls"); 
					break;
				case SQ: desc2 = getLocalizedString("squalls"); 
					break;
				case FC: desc2 = getLocalizedString("funnel clouds"); 
					break;
				case SS: desc2 = getLocalizedString("sandstorm"); 
					break;
				case DS: desc2 = getLocalizedString("duststorm"); 
					break;
				case CB: desc2 = getLocalizedString("cumulonimbus"); 
					break;
				default: 
					break;
			}
		}
		catch (Exception ex) {
		}
		return desc2;
	}

	/**
	 * Takes a visibility in meters, with 9999 as the top of the scale. Miles are cut, not rounded,
	 * to one decimal: 3500 gives 3.5 * 0.62137119 = 2.174, shown as "2.1 miles".
	 */
	public static String parseVisibilty(String elemStr) {
		String returnStr;
		if (elemStr.indexOf("9999") >= 0) {
			if (metricFormat <= 2) {
				returnStr = "<tr valign='top'><td>"+getLocalizedString("Visibility: ")+"</td><td>"+getLocalizedString("6 or more miles")+"</td></tr>";
			} else {
				returnStr = "<tr valign='top'><td>"+getLocalizedString("Visibility: ")+"</td><td>"+getLocalizedString("10 km or more")+"</td></tr>";
			}
		} else {
			if (metricFormat <= 2) {
				String tmpStr = String.valueOf((Integer.parseInt(elemStr,10)/1000.0) * 0.62137119);
				// Keeps one digit after the point, cutting instead of rounding.
				String tmpVal = tmpStr.substring(0,tmpStr.indexOf(".")+2);
				double tmpDouble = Double.parseDouble(tmpVal);
				// "mile" is singular whenever the whole part is 1: 2000 gives 1.24, cut to "1.2
				// mile", while 1600 gives "0.9 miles".
				if (((int)tmpDouble) == 1) {
					returnStr = "<tr valign='top'><td>"+getLocalizedString("Visibility: ")+"</td><td>"+tmpVal+" "+getLocalizedString("mile")+"</td></tr>";
				} else {
					returnStr = "<tr valign='top'><td>"+getLocalizedString("Visibility: ")+"</td><td>"+tmpVal+" "+getLocalizedString("miles")+"</td></tr>";
				}
			} else {
				// Meters are shown as parsed, so "0800" becomes 800.
				returnStr = "<tr valign='top'><td>"+getLocalizedString("Visibility: ")+"</td><td>"+(Integer.parseInt(elemStr,10))+" "+getLocalizedString("meter")+"</td></tr>";
			}
		}

		return returnStr;
	}


	/**
	 * Formats CAVOK, kilometer and statute-mile visibility; each later match replaces the text
	 * from an earlier one, and text that matches none returns an empty string.
	 */
	public static String parseVisibilty2(String elemStr) {
		String returnStr="";
		String visiDir=""; 
		String tmpVal;
		if (elemStr.indexOf("CAVOK") >= 0) {
			returnStr = "<tr valign='top'><td>"+getLocalizedString("Visibility: ")+"</td><td>"+getLocalizedString("Ceiling and Visibility OK")+"</td></tr>";			
		}
		if (elemStr.indexOf("KM") >= 0) {
			// The number before KM is the value; one or two letters after KM are a direction, so
			// "5KMNE" adds "direction NE".
			tmpVal = elemStr.substring(0,elemStr.indexOf("KM"));
			String kmstr = elemStr.substring(elemStr.indexOf("KM"),elemStr.length());
			if (kmstr.length() == 3) {
				visiDir = ", "+getLocalizedString("direction")+" "+kmstr.charAt(2);
			} else if (kmstr.length() == 4) {
				visiDir = ", "+getLocalizedString("direction")+" "+kmstr.substring(2,4);
			} else if (kmstr.indexOf("NDV",3) >= 0) {
				visiDir = ", "+getLocalizedString("no directional variation");				
			}

			if (metricFormat <= 2) {
				// Converted to miles and cut to one decimal: "10KM" gives 6.21, shown as "6.2
				// miles".
				String tmpStr = String.valueOf(Integer.parseInt(tmpVal,10)*0.62137119);
				tmpVal = tmpStr.substring(0,tmpStr.indexOf(".")+2);
				if ((int) Double.parseDouble(tmpVal) == 1) {
					returnStr = "<tr valign='top'><td>"+getLocalizedString("Visibility: ")+"</td><td>"+tmpVal+" "+getLocalizedString("mile")+visiDir+"</td></tr>";
				} else {
					returnStr = "<tr valign='top'><td>"+getLocalizedString("Visibility: ")+"</td><td>"+tmpVal+" "+getLocalizedString("miles")+visiDir+"</td></tr>";
				}
			} else {
				returnStr = "<tr valign='top'><td>"+getLocalizedString("Visibility: ")+"</td><td>"+tmpVal+" km"+visiDir+"</td></tr>";
			}
		}
		if (elemStr.indexOf("SM") >= 0) {
			// "P6SM" keeps only the digit after P, and no extra whole-mile digit is added.
			if (elemStr.charAt(0) == 'P') {
				tmpVal = elemStr.substring(1,2);
			} else {
				int tmp3 = elemStr.indexOf("/");
				// A fraction of single digits: "1/2SM" gives 0.5.
				if (tmp3 > 0) {
					tmpVal = String.valueOf(Integer.parseInt(elemStr.substring(tmp3-1,tmp3),10) / (double) Integer.parseInt(elemStr.substring(tmp3+1,tmp3+2),10));
				} else {
					// Whole miles: "3SM" gives 3.
					tmpVal = String.valueOf(Integer.parseInt(elemStr.substring(0,elemStr.indexOf("SM")),10));
				}
				// A stored whole-mile digit from the preceding group is added: "1" then "1/2SM"
				// gives 1.5.
				if (extraSM) {
					tmpVal = String.valueOf(Double.parseDouble(tmpVal) + Integer.parseInt(extraSMVal,10));
				}
			}

			// Converted to km with one decimal, which is dropped once the text reaches four
			// characters: 6 miles gives 9.6 km, and 10 miles gives 16.09, cut to "16.0" and then
			// shown as 16.
			if (metricFormat >= 3) {
				String tmpStr = String.valueOf((Double.parseDouble(tmpVal) * 1.609344));
				tmpVal = tmpStr.substring(0,tmpStr.indexOf(".")+2);
				if (tmpVal.length() >= 4) {
					tmpVal = tmpStr.substring(0,tmpStr.indexOf("."));
				}
				returnStr = "<tr valign='top'><td>"+getLocalizedString("Visibility: ")+"</td><td>"+tmpVal+" km</td></tr>";
			} else {
				// "mile" is used only for exactly 1.
				if (Double.parseDouble(tmpVal) == 1) {
					returnStr = "<tr valign='top'><td>"+getLocalizedString("Visibility: ")+"</td><td>"+tmpVal+" "+getLocalizedString("mile")+"</td></tr>";
				} else {
					returnStr = "<tr valign='top'><td>"+getLocalizedString("Visibility: ")+"</td><td>"+tmpVal+" "+getLocalizedString("miles")+"</td></tr>";
				}
			}
		}

		return returnStr;
	}

	/**
	 * Reads a 4-digit meter value with a direction suffix: one letter in a 5-character group, two
	 * in a 6-character one, "NDV" in longer ones. "4000NE" gives 2.48 miles, cut to "2.4 miles,
	 * direction NE", or "4000 meter, direction NE"; "miles" is always plural here.
	 */
	public static String parseVisibilty3(String elemStr) {
		String visiDir;
		String returnStr;
		
		if (elemStr.length() == 5) {
			visiDir = getLocalizedString("direction")+" "+elemStr.charAt(4);
		} else if (elemStr.length() == 6) {
			visiDir = getLocalizedString("direction")+" "+elemStr.substring(4,6);
		} else if (elemStr.indexOf("NDV",3) >= 0) {
			visiDir = getLocalizedString("no directional variation");				
		} else {
			visiDir = "";
		}

		if (elemStr.indexOf("9999") >= 0) {
			if (metricFormat <= 2) {
				returnStr = "<tr valign='top'><td>"+getLocalizedString("Visibility: ")+"</td><td>"+getLocalizedString("6 or more miles")+", "+visiDir+"</td></tr>";
			} else {
				returnStr = "<tr valign='top'><td>"+getLocalizedString("Visibility: ")+"</td><td>"+getLocalizedString("10 km or more")+", "+visiDir+"</td></tr>";
			}
		} else {
			if (metricFormat <= 2) {
				String tmpStr = String.valueOf((Integer.parseInt(elemStr.substring(0,4),10)/1000.0) * 0.62137119);
				String tmpVal = tmpStr.substring(0,tmpStr.indexOf(".")+2);
				returnStr = "<tr valign='top'><td>"+getLocalizedString("Visibility: ")+"</td><td>"+tmpVal+" "+getLocalizedString("miles")+", "+visiDir+"</td></tr>";
			} else {
				returnStr = "<tr valign='top'><td>"+getLocalizedString("Visibility: ")+"</td><td>"+(Integer.parseInt(elemStr.substring(0,4),10))+" "+getLocalizedString("meter")+", "+visiDir+"</td></tr>";
			}
		}

		return returnStr;
	}

	/**
	 * Reads "180V240" at fixed places: the first three characters and the three after the V.
	 */
	public static String parseVariableWind(String elemStr) {
		String tmpStr1 = elemStr.substring(0,3);
		String tmpStr2 = elemStr.substring(4,7);

		String returnStr = "<tr valign='top'><td></td><td>"+getLocalizedString("variable between")+" "+tmpStr1+" "+getLocalizedString("and")+" "+tmpStr2+" "+getLocalizedString("degrees")+"</td></tr>";
		return returnStr;
	}

	/**
	 * Formats one layer such as "BKN025": the three-letter cover, the height in hundreds of feet,
	 * and an optional suffix. "FEW020CB" adds cumulonimbus, "SCT030TCU" towering cumulus, and a CB
	 * right after the cover moves the height two places on. Heights are feet up to metricFormat 3;
	 * above that, feet are turned into meters rounded to tens, so 2500 gives 762, shown as 760.
	 */
	public static String parseClouds(String elemStr) {
		String tmpStr = elemStr.substring(0,3);
		String addClouds = "";
		
		int tmpVal;
		// check for cumulonimbus (CB) or TCU cumulus clouds
		if (elemStr.charAt(3) == 'C' && elemStr.charAt(4) == 'B') {
			tmpVal = Integer.parseInt(elemStr.substring(5,8),10)*100;
			addClouds = " ("+getLocalizedString("cumulonimbus")+")";
		} else {
			tmpVal = Integer.parseInt(elemStr.substring(3,6),10)*100;					
		}
		if (elemStr.length() == 8) {
			if (elemStr.charAt(6) == 'C' && elemStr.charAt(7) == 'U') {
				addClouds = " ("+getLocalizedString("cumulus")+")";
			}
			if (elemStr.charAt(6) == 'C' && elemStr.charAt(7) == 'B') {
				addClouds = " ("+getLocalizedString("cumulonimbus")+")";
			}
		}
		if (elemStr.length() == 9 && 
				(elemStr.charAt(6) == 'T' && elemStr.charAt(7) == 'C')) {
			addClouds = " ("+getLocalizedString("towering cumulus")+")";
		}

		String cloudType="";
		if ("FEW".equals(tmpStr))
			cloudType = getLocalizedString("few clouds");
		if ("SCT".equals(tmpStr))
			cloudType = getLocalizedString("scattered clouds");
		if ("BKN".equals(tmpStr))
			cloudType = getLocalizedString("broken clouds");
		if ("OVC".equals(tmpStr))
			cloudType = getLocalizedString("overcast clouds");
			
		String returnStr;
		if (metricFormat <= 3) {
			if (!isNumeric(String.valueOf(tmpVal))) {
				returnStr = cloudType+addClouds;
			} else {
				returnStr = cloudType+" "+getLocalizedString("at")+ " "+tmpVal+" "+getLocalizedString("feet")+addClouds;
			}
		} else {
			if (!isNumeric(String.valueOf(tmpVal))) {
				returnStr = cloudType+addClouds;
			} else {
				tmpVal = (int)(Math.round((tmpVal*0.3048) / 10) * 10);
				returnStr = cloudType+" "+getLocalizedString("at")+ " "+tmpVal+" "+getLocalizedString("meter")+addClouds;
			}
		}
		return returnStr;
	}

	/**
	 * Formats CLR, SKC and vertical visibility; a VV group reads three digits, "VV002" giving 200
	 * feet or 60 meters. Its metric switch comes at metricFormat 3, one step earlier than in
	 * parseClouds, while the CLR text still switches at 4. Anything else returns "".
	 */
	public static String parseClouds2(String elemStr) {
		String cloudStr="";
		
		if ("CLR".equals(elemStr)) {
			if (metricFormat <= 3) { 
				cloudStr = getLocalizedString("clear below 12,000 feet");
			} else {
				cloudStr = getLocalizedString("clear below 3600 meter");
			}
		} else {		
			if ("SKC".equals(elemStr)) {
				cloudStr = getLocalizedString("sky clear");
			} else {
				if (elemStr.indexOf("VV///") >= 0) {
					cloudStr = getLocalizedString("Vertical visibility");
					cloudStr += " " + getLocalizedString("height not available");
				} else
				
				if (elemStr.indexOf("VV") >= 0) {
					// vertical visibility is given in hundreds of feet
					if (metricFormat <= 2) {
						int tmpStr = Integer.parseInt(elemStr.substring(2,5),10)*100;
						cloudStr = getLocalizedString("Vertical visibility")+" "+tmpStr+" "+getLocalizedString("feet");
					} else {
						int tmpStr = (int)(Math.round(((Integer.parseInt(elemStr.substring(2,5),10)*100)*0.3048)/10)*10);
						cloudStr = getLocalizedString("Vertical visibility")+" "+tmpStr+" "+getLocalizedString("meter");
					}
				}
			}
		}
		return cloudStr;
	}


	/**
	 * Names the runway of a windshear report: "ALL" gives all runways; otherwise TKOF or LDG add a
	 * takeoff or landing prefix, and the number is read at fixed places, 3 to 5 when the text
	 * contains RWY and 1 to 3 when it contains R, which fit groups like "RWY24" and "R24".
	 */
	public static String parseWindshearRwy(String elemStr) {
		String rwy = "";
		if (elemStr.indexOf("ALL") >= 0) {
			rwy = getLocalizedString("all runways");
		} else {
			if (elemStr.indexOf("TKOF") >= 0) {
				rwy = getLocalizedString("takeoff")+" ";
			} else if (elemStr.indexOf("LDG") >= 0) {
				rwy = getLocalizedString("landing")+" ";
			}
			if (elemStr.indexOf("RWY") >= 0) {
				String rwyNo = elemStr.substring(3,5);
				rwy = rwy+getLocalizedString("runway")+" "+rwyNo;
			} else if (elemStr.indexOf("R") >= 0) {
				String rwyNo = elemStr.substring(1,3);
				rwy = rwy+getLocalizedString("runway")+" "+rwyNo;
			}
		}
		String returnStr = "<tr valign='top'><td>"+getLocalizedString("Windshear:")+"</td><td>"+rwy+"</td></tr>";
		
		return returnStr;
	}


	/**
	 * Formats a group like "WS020/27045KT": the height digits at 2 to 5 are hundreds of feet, here
	 * 2000, and after the slash come a three-digit direction and a two-digit speed. The unit
	 * letter is checked at index 11, which fits this exact layout; for knots a converted speed is
	 * added, 45 giving about 51.79, cut to 51.7 and shown as 52.0 MPH. An MPS group gets no
	 * converted speed or unit.
	 */
	public static String parseWindshear(String elemStr) {
		int tmp = elemStr.indexOf("/");
		String tmpStr = "";
		String addWind;
		if (tmp > 0) {
			String windStr = elemStr.substring(tmp+1,(tmp+1)+3)+" "+getLocalizedString("degrees")+" ";
			String tmpStr3;

			if (elemStr.charAt(11) == 'K') {
				tmpStr3 = getLocalizedString("knots");
			} else {
				tmpStr3 = "MPS";
			}
			int tmpVal2;
			tmpVal2 = Integer.parseInt(elemStr.substring(tmp+4,(tmp+4)+2),10);
			String tmpStr2;
			
			if (metricFormat <= 2 && elemStr.charAt(11) == 'K') {
				tmpStr2 = String.valueOf((tmpVal2 * 1.1508122));
				double n2 = Math.pow(10,0);
				double m2 = Double.parseDouble(tmpStr2.substring(0,4));
				
				tmpStr = tmpStr3 + " (~" + String.valueOf(Math.round(m2 * n2) / n2) +
										" MPH)";
			}	

			if (metricFormat >= 3 && elemStr.charAt(11) == 'K') {
				tmpStr2 = String.valueOf((tmpVal2 * 1.852)); 
				double n2 = Double.parseDouble(tmpStr2.substring(0,4));

				tmpStr = tmpStr3 + " (~" + Math.round(n2) + " km/h)";
			}	
			windStr = windStr + getLocalizedString("at") + " " + tmpVal2 + " " + tmpStr;

			addWind = ", "+windStr;
		} else {
			addWind = "";
		}
		// Height is feet up to metricFormat 3, otherwise meters rounded to tens as elsewhere.
		int tmpVal = Integer.parseInt(elemStr.substring(2,5),10)*100;
		String windshearStr;
		if (metricFormat <= 3) {
			windshearStr = getLocalizedString("at")+ " "+tmpVal+" "+getLocalizedString("feet")+addWind;
		} else {
			tmpVal = (int)(Math.round((tmpVal*0.3048) / 10) * 10);
			windshearStr = getLocalizedString("at")+ " "+tmpVal+" "+getLocalizedString("meter")+addWind;
		}

		String returnStr = "<tr valign='top'><td>"+getLocalizedString("Windshear:")+"</td><td>"+windshearStr+"</td></tr>";
		return returnStr;
	}

	/**
	 * Reads an 8-digit runway-state group at fixed places: runway pair, deposit digit, extent
	 * digit, depth pair and braking pair. "24290155" gives runway 24, wet or puddles, 51-100%,
	 * 1mm, friction coefficient 0.55. Runway 88 means all runways, 99 a repeated report, and CLRD
	 * in place of deposit, extent and depth reports the runway as cleared.
	 */
	public static String parseRunwayReport(String elemStr) {
		String rwyId = elemStr.substring(0,2);
		String tmpStr;

		if ("88".equals(rwyId))
			tmpStr = getLocalizedString("all runways");
		else if ("99".equals(rwyId))
			tmpStr = getLocalizedString("report repetition");
		else
			tmpStr = getLocalizedString("runway")+" "+rwyId;

		int tmppos = elemStr.indexOf("CLRD");
		if (tmppos >= 0) {
			tmpStr = tmpStr + " "+getLocalizedString("cleared");
		} else {			
			char rwyDeposit = elemStr.substring(2,5).charAt(0);
			tmpStr = tmpStr + " ";
			switch (rwyDeposit) {
				case '0':
					tmpStr = tmpStr + getLocalizedString("clear and dry");				
					break;
				case '1':
					tmpStr = tmpStr + getLocalizedString("damp");				
					break;
				case '2':
					tmpStr = tmpStr + getLocalizedString("wet or puddles");				
					break;
				case '3':
					tmpStr = tmpStr + getLocalizedString("frost");				
					break;
				case '4':
					tmpStr = tmpStr + getLocalizedString("dry snow");				
					break;
				case '5':
					tmpStr = tmpStr + getLocalizedString("wet snow");				
					break;
				case '6':
					tmpStr = tmpStr + getLocalizedString("slush");				
					break;
				case '7':
					tmpStr = tmpStr + getLocalizedString("ice");				
					break;
				case '8':
					tmpStr = tmpStr + getLocalizedString("compacted snow");				
					break;
				case '9':
					tmpStr = tmpStr + getLocalizedString("frozen ridges");				
					break;
				default: 
					break;			
			}
			
			char rwyDepositExtent = elemStr.substring(3,7).charAt(0);
			switch (rwyDepositExtent) {
				case '1':
					tmpStr = tmpStr + " 1-10%";				
					break;
				case '2':
					tmpStr = tmpStr + " 11-25%";				
					break;
				case '5':
					tmpStr = tmpStr + " 26-50%";				
					break;
				case '9':
					tmpStr = tmpStr + " 51-100%";				
					break;
				default:
					break;			
			}
			String rwyDepositDepth = elemStr.substring(4,6);
			// "//" means no depth was given. 0 is under 1 mm, 1 to 90 is millimeters, 92 to 98 run
			// from 10 cm in 5 cm steps, and 99 means not in use; 91 adds nothing.
			if (!"//".equals(rwyDepositDepth)) {
				int rwyDepositDepthNum = Integer.parseInt(rwyDepositDepth,10);
				if (rwyDepositDepthNum == 0) {
					tmpStr = tmpStr + " "+getLocalizedString("less than 1mm");				
				} else if (rwyDepositDepthNum >= 1 && rwyDepositDepthNum <= 90) {
					tmpStr = tmpStr + " "+rwyDepositDepthNum + "mm";				
				} else {
					int rwyDepositDepthInt = Integer.parseInt(rwyDepositDepth);
					switch (rwyDepositDepthInt) {
						case 92:
							tmpStr = tmpStr + " 10cm";				
							break;
						case 93:
							tmpStr = tmpStr + " 15cm";				
							break;
						case 94:
							tmpStr = tmpStr + " 20cm";				
							break;
						case 95:
							tmpStr = tmpStr + " 25cm";				
							break;
						case 96:
							tmpStr = tmpStr + " 30cm";				
							break;
						case 97:
							tmpStr = tmpStr + " 35cm";				
							break;
						case 98:
							tmpStr = tmpStr + " 40cm";				
							break;
						case 99:
							tmpStr = tmpStr + " "+getLocalizedString("not in use");								
							break;
						default: 
							break;			
					}
				}
			}
		}

		String rwyBreak = elemStr.substring(6,8);
		// A braking pair of "//" is skipped. 1 to 90 is a friction coefficient in hundredths; 91
		// to 95 and 99 are named levels; other values such as 00 or 96 leave only the comma.
		if (!"//".equals(rwyBreak)) {
			tmpStr = tmpStr + ", ";
			int rwyBreakNum = Integer.parseInt(rwyBreak,10);
			if (rwyBreakNum >= 1 && rwyBreakNum <= 90) { 
				tmpStr = tmpStr +  getLocalizedString("friction coefficient")+" " + rwyBreakNum / 100.0;
			} else {
				switch (rwyBreakNum) {
					case 91:
						tmpStr = tmpStr + getLocalizedString("poor braking action");				
						break;
					case 92:
						tmpStr = tmpStr + getLocalizedString("poor/medium braking action");				
						break;
					case 93:
						tmpStr = tmpStr + getLocalizedString("medium braking action");				
						break;
					case 94:
						tmpStr = tmpStr + getLocalizedString("medium/good braking action");				
						break;
					case 95:
						tmpStr = tmpStr + getLocalizedString("good braking action");				
						break;
					case 99:
						tmpStr = tmpStr + getLocalizedString("unreliable measurement");				
						break;
					default: 
						break;			
				}
			}
		}
		String returnStr = "<tr valign='top'><td>"+getLocalizedString("Rwy report:")+"</td><td>"+tmpStr+"</td></tr>";

		return returnStr;
	}

	/**
	 * Only the exact 10-character form "QNH2992INS" is read: its digits give 29.92 inches of
	 * mercury, or that times 33.8639 rounded to 1013, which prints as "1013.0 hPa" because
	 * pressure is a double. Other lengths give an empty string.
	 */
	public static String parsePressureForecast(String elemStr) {
		String returnStr;

		if (elemStr.length() == 10) {
			double pressure;
			String pressureStr;
			if (metricFormat <= 2) { 
				pressure = Double.parseDouble(elemStr.substring(3,5)+"."+elemStr.substring(5,7));
				pressureStr = pressure+" inches Hg";
			} else {
				pressure = Math.round(Double.parseDouble(elemStr.substring(3,5)+"."+elemStr.substring(5,7))*33.8639);
				pressureStr = pressure+" hPa";			
			}
			returnStr = "<tr valign='top'><td>"+getLocalizedString("Pressure: ")+"</td><td>"+pressureStr+"</td></tr>";
		} else {
			returnStr = "";
		}

		return returnStr;
	}

	/**
	 * Reads runway visual range like "R24/P1500U": the runway before the slash, an optional M or P
	 * for below or above, a 4-digit value, an optional V with a second value, then a trend letter
	 * N, U or D, which may be missing. "/////" skips the value.
	 */
	public static String parseTrendRVR(String elemStr) {
		String rwy;
		int tmp = elemStr.indexOf("/");
		String tmpStr = "";
		int tmpVal;

		rwy = elemStr.substring(1,tmp);
		// A missing value skips past the slashes; after that only a trend letter can follow, and
		// no unit is written.
		if (elemStr.indexOf("/////",tmp) >= 0) {
			tmp += 6;
		} else {			
			if (elemStr.charAt(tmp+1) == 'M') {
				tmpStr = getLocalizedString("minus")+" ";
				tmp += 2;
			} else if (elemStr.charAt(tmp+1) == 'P') {
				tmpStr = getLocalizedString("plus")+" ";
				tmp += 2;
			} else {
				tmp++;
			}
			// With FT in the group the value is in feet, otherwise in meters; each is either shown
			// as it is or converted and rounded to tens. "R24/1200N" at metricFormat 2 gives 1200
			// times 3.2808399, which is 3937, shown as 3940 feet, no change.
			int tmpFt = elemStr.indexOf("FT");
			if (tmpFt <= 0) {
				if (metricFormat >= 3) {
					tmpStr = tmpStr + Integer.parseInt(elemStr.substring(tmp,tmp+4),10);
				} else {
					tmpVal = Integer.parseInt(elemStr.substring(tmp,tmp+4),10);
					tmpStr = tmpStr + Math.round((tmpVal*3.2808399)/10)*10;
				}			
			} else {
				if (metricFormat >= 3) {
					tmpVal = Integer.parseInt(elemStr.substring(tmp,tmp+4),10);
					tmpStr = tmpStr + Math.round((tmpVal*0.3048)/10)*10;
				} else {
					tmpStr = tmpStr + Integer.parseInt(elemStr.substring(tmp,tmp+4),10);
				}
			}
			tmp += 4;

			// A V right after the first value starts a second value, read with the same prefix and
			// unit rules.
			if (elemStr.indexOf('V', tmp) == tmp) {
				tmpStr = tmpStr + " " + CommonFunctions.getStringResource(R.string.to)+" ";
				if (elemStr.charAt(tmp+1) == 'M') {
					tmpStr = tmpStr + getLocalizedString("minus")+" ";
					tmp += 2;
				} else if (elemStr.charAt(tmp+1) == 'P') {
					tmpStr = tmpStr + getLocalizedString("plus")+" ";						
					tmp += 2;
				} else {
					tmp++;
				}
				if (tmpFt <= 0) {
					if (metricFormat >= 3) {
						tmpStr = tmpStr + Integer.parseInt(elemStr.substring(tmp,tmp+4),10);
					} else {
						tmpVal = Integer.parseInt(elemStr.substring(tmp,tmp+4),10);
						tmpStr = tmpStr + Math.round((tmpVal*3.2808399)/10)*10;
					}			
				} else {
					if (metricFormat >= 3) {
						tmpVal = Integer.parseInt(elemStr.substring(tmp,tmp+4),10);
						tmpStr = tmpStr + Math.round((tmpVal*0.3048)/10)*10;
					} else {
						tmpStr = tmpStr + Integer.parseInt(elemStr.substring(tmp,tmp+4),10);
					}					
				}
				tmp += 4;
			}
			if (metricFormat >= 3) {
				tmpStr = tmpStr + " " + getLocalizedString("meter");
			} else {
				tmpStr = tmpStr + " " + getLocalizedString("feet");
			}
		}
		
		// The trend letter counts only when it directly follows the last value read.
		if (elemStr.indexOf('N', tmp) == tmp) {
			tmpStr = tmpStr + " "+getLocalizedString("no change");
		}
		if (elemStr.indexOf('U', tmp) == tmp) {
			tmpStr = tmpStr + " "+getLocalizedString("up");
		}
		if (elemStr.indexOf('D', tmp) == tmp) {
			tmpStr = tmpStr + " "+getLocalizedString("down");
		}
		String returnStr = "<tr valign='top'><td width='75'>"+getLocalizedString("Visual Range:")+"</td><td>"+getLocalizedString("runway")+" "+rwy+": "+tmpStr+"</td></tr>";

		return returnStr;
	}

	/**
	 * Formats a 6-digit group starting with 5 for turbulence or 6 for icing: the second digit
	 * picks the type, the next three give the base in hundreds of feet and the last gives the
	 * thickness in thousands. "520504" is occasional moderate clear-air turbulence at 5000 feet,
	 * 4000 feet thick; above metricFormat 3 these become 1520 and 1220 meters, rounded to tens. A
	 * first character other than 5 or 6 leaves every part empty.
	 */
	public static String parseIcingTurbulence(String elemStr) {
		String groupStr = "";
		String typeStr = "";
		String heightStr = "";
		String thickStr = "";
		String returnStr;

		if ("5".equals(elemStr.substring(0,1))) {
			groupStr = getLocalizedString("Turbulence:");

			typeStr = "";
			char tmpChar = elemStr.substring(1,3).charAt(0);
			switch (tmpChar) {
				case '0':
					typeStr = getLocalizedString("none");
					break;
				case '1':
					typeStr = getLocalizedString("light turbulence");
					break;
				case '2':
					typeStr = getLocalizedString("mod. clear air turbulence (occasional)");
					break;
				case '3':
					typeStr = getLocalizedString("mod. clear air turbulence (frequent)");
					break;
				case '4':
					typeStr = getLocalizedString("mod. in cloud turbulence (occasional)");
					break;
				case '5':
					typeStr = getLocalizedString("mod. in cloud turbulence (frequent)");
					break;
				case '6':
					typeStr = getLocalizedString("severe clear air turbulence (occasional)");
					break;
				case '7':
					typeStr = getLocalizedString("severe clear air turbulence (frequent)");
					break;
				case '8':
					typeStr = getLocalizedString("severe in cloud turbulence (occasional)");
					break;
				case '9':
					typeStr = getLocalizedString("severe in cloud turbulence (frequent)");
					break;
				case 'X':
					typeStr = getLocalizedString("extreme turbulence");
					break;
				default:
					break;			
			}
			if (metricFormat <= 3) {
				heightStr = getLocalizedString("at base") + " " + Integer.parseInt(elemStr.substring(2,5),10)*100+" "+getLocalizedString("feet");
				thickStr = getLocalizedString("thickness") + " " + Integer.parseInt(elemStr.substring(5,6),10)*1000+" "+getLocalizedString("feet");
			} else {
				heightStr = getLocalizedString("at base") + " " + (int)(Math.round((Integer.parseInt(elemStr.substring(2,5),10)*100)*0.3048/10)*10)+" "+getLocalizedString("meter");
				thickStr = getLocalizedString("thickness") + " " + (int)(Math.round((Integer.parseInt(elemStr.substring(5,6),10)*1000)*0.3048/10)*10)+" "+getLocalizedString("meter");
			}
		}
		if ("6".equals(elemStr.substring(0,1))) {
			groupStr = getLocalizedString("Icing:");

			typeStr = "";
			char tmpChar = elemStr.substring(1,3).charAt(0);
			switch (tmpChar) {
				case '0':
					typeStr = getLocalizedString("no icing");
					break;
				case '1':
					typeStr = getLocalizedString("light icing (mixed)");
					break;
				case '2':
					typeStr = getLocalizedString("light icing in cloud (rime)");
					break;
				case '3':
					typeStr = getLocalizedString("light icing in precipation (clear)");
					break;
				case '4':
					typeStr = getLocalizedString("moderate icing (mixed)");
					break;
				case '5':
					typeStr = getLocalizedString("moderate icing in cloud (rime)");
					break;
				case '6':
					typeStr = getLocalizedString("moderate icing in precipitation (clear)");
					break;
				case '7':
					typeStr = getLocalizedString("severe icing (mixed)");
					break;
				case '8':
					typeStr = getLocalizedString("severe icing in cloud (rime)");
					break;
				case '9':
					typeStr = getLocalizedString("severe icing in precipitaion (clear)");
					break;
				default:
					break;			
			}
			if (metricFormat <= 3) {
				heightStr = getLocalizedString("at base") + " " + Integer.parseInt(elemStr.substring(2,5),10)*100+" "+getLocalizedString("feet");
				thickStr = getLocalizedString("thickness") + " " + Integer.parseInt(elemStr.substring(5,6),10)*1000+" "+getLocalizedString("feet");
			} else {
				heightStr = getLocalizedString("at base") + " " + (int)(Math.round((Integer.parseInt(elemStr.substring(2,5),10)*100)*0.3048/10)*10)+" "+getLocalizedString("meter");
				thickStr = getLocalizedString("thickness") + " " + (int)(Math.round((Integer.parseInt(elemStr.substring(5,6),10)*1000)*0.3048/10)*10)+" "+getLocalizedString("meter");
			}
		}
		returnStr = "<tr valign='top'><td>"+groupStr+"</td><td>" + typeStr + " " + heightStr + ", " + thickStr + "</td></tr>";
		return returnStr;
	}	

	/**
	 * Parses a "temperature/dew point" group such as "15/08" or "M02/M05", where M means minus and
	 * two digits follow. Relative humidity is computed from the Celsius values first; metricFormat
	 * 1 then turns both into rounded Fahrenheit, 15 giving 59. "15/08" gives an RH of 63%.
	 */
	public static String parseTemperature(String elemStr) {
		String tempString;
		String dewString;

		int tmppos = elemStr.indexOf("/");
		String tmpStr1 = elemStr.substring(0,tmppos);
		String tmpStr2 = elemStr.substring(tmppos+1,elemStr.length());

		if (tmpStr1.charAt(0) == 'M') {
			tempString = String.valueOf(Integer.parseInt(tmpStr1.substring(1,3),10)*-1);
		} else {
			tempString = String.valueOf(Integer.parseInt(tmpStr1.substring(0,2),10));
		}
		if (tmpStr2.charAt(0) == 'M') {
			dewString = String.valueOf(Integer.parseInt(tmpStr2.substring(1,3),10)*-1);
		} else {
			dewString = String.valueOf(Integer.parseInt(tmpStr2.substring(0,2),10));
		}
		String relHumidityStr; 
		if (isNumeric(tempString) && isNumeric(dewString)) {
			String relHumidity;
			relHumidity = calculateRelHumidity(Double.parseDouble(tempString),Double.parseDouble(dewString));
			relHumidityStr = ", "+getLocalizedString("RH: ")+relHumidity+"%";
		} else {
			relHumidityStr = "";
		}

		String returnStr;
		
		if (metricFormat == 1) {
			tempString = String.valueOf(Math.round((1.8*Double.parseDouble(tempString))+32));
			dewString = String.valueOf(Math.round((1.8*Double.parseDouble(dewString))+32));
			if (!isNumeric(tempString))
				tempString = "--";
			if (!isNumeric(dewString))
				dewString = "--";
			returnStr = "<tr valign='top'><td>"+getLocalizedString("Temperature: ")+"</td><td>"+ tempString+"&#176;F, "+ getLocalizedString("Dewpoint: ") + dewString + "&#176;F"+relHumidityStr+"</td></tr>";
		} else {
			if (!isNumeric(tempString))
				tempString = "--";
			if (!isNumeric(dewString))
				dewString = "--";
			returnStr = "<tr valign='top'><td>"+getLocalizedString("Temperature: ")+"</td><td>"+ tempString+"&#176;C, "+ getLocalizedString("Dewpoint: ") + dewString + "&#176;C"+relHumidityStr+"</td></tr>";			
		}
		return returnStr;
	}

	/**
	 * Relative humidity in percent as a whole-number string: the saturation vapour pressure at the
	 * dew point divided by that at the air temperature, each from a Magnus-type formula with one
	 * set of constants below 0 and another at or above 0. For 15 and 8 this is 10.73 over 17.05,
	 * or 63.
	 */
	public static String calculateRelHumidity(double t, double td) {
		double rh, sddt, sddtd;

		if (t < 0)
			sddt = 6.1078 * Math.pow(10,(7.6*t)/(240.7+t));
		else
			sddt = 6.1078 * Math.pow(10,(7.5*t)/(237.3+t));
		
		if (td < 0)
			sddtd = 6.1078 * Math.pow(10,(7.6*td)/(240.7+td));
		else
			sddtd = 6.1078 * Math.pow(10,(7.5*td)/(237.3+td));
				 
		rh = 100.0*(sddtd/sddt);
		
		return String.valueOf(Math.round(rh));
	}

	/**
	 * Formats a forecast temperature such as "TX25/1214Z" or "TNM03/0606Z": the letter after T
	 * picks maximum or minimum, M marks a negative value, and after the slash come an optional day
	 * and the hour. "TX25/1214Z" gives maximum 25.0°C at 14:00 UTC, or 77.0°F with metricFormat 1.
	 * With showLocalTime set the result is empty.
	 */
	public static String parseTemperatureForecast(String elemStr) {
		int dateVal=0;
		String dateStr="";
		String timeStr;
		String tmpStr1;

		String minmax = "";

		if (elemStr.charAt(1) == 'X' || elemStr.charAt(1) == 'N') {
			int tmppos = elemStr.indexOf("/");
			tmpStr1 = elemStr.substring(2,tmppos);
			// Four or fewer characters from the slash on, such as "/18Z", hold only the hour;
			// longer tails start with a day.
			if (elemStr.length()-tmppos <= 4) {
				timeStr = elemStr.substring(tmppos+1,(tmppos+1)+2)+":00";
			} else {
				dateVal = Integer.parseInt(elemStr.substring(tmppos+1,(tmppos+1)+2),10);
				timeStr = elemStr.substring(tmppos+3,(tmppos+3)+2)+":00";					
			}
			if (elemStr.charAt(1) == 'X')
				minmax = getLocalizedString("maximum");
			if (elemStr.charAt(1) == 'N')
				minmax = getLocalizedString("minimum");
		} else {
			int tmppos = elemStr.indexOf("/");
			tmpStr1 = elemStr.substring(1,tmppos);
			if (elemStr.length()-tmppos <= 4) {
				timeStr = elemStr.substring(tmppos+1,(tmppos+1)+2)+":00";
			} else {
				dateVal = Integer.parseInt(elemStr.substring(tmppos+1,(tmppos+1)+2),10);
				timeStr = elemStr.substring(tmppos+3,(tmppos+3)+2)+":00";					
			}
			minmax = "";
		}

		double temp;
		if (tmpStr1.charAt(0) == 'M') {
			temp = Integer.parseInt(tmpStr1.substring(1,3),10)*-1;
		} else {
			temp = Integer.parseInt(tmpStr1.substring(0,2),10);
		}
		if (showLocalTime && dateVal > 0) {
			dateStr = " ("+adjustLocalTimeDay(dateVal,Integer.parseInt(timeStr.substring(0,2),10))+".)";
		}
		
		String returnStr = "";
		if (metricFormat == 1) {
			temp = Math.round(1.8*temp+32);
			if (!showLocalTime) {
				returnStr ="<tr valign='top'><td>"+getLocalizedString("Temperature: ")+"</td><td>"+ minmax + " " + temp+"&#176;F "+ getLocalizedString("at") +" "+timeStr +" "+getLocalizedString("UTC")+dateStr+"</td></tr>";
			}
		} else {
			if (!showLocalTime) {
				returnStr = "<tr valign='top'><td>"+getLocalizedString("Temperature: ")+"</td><td>"+ minmax + " " + temp+"&#176;C "+ getLocalizedString("at") +" "+timeStr +" "+getLocalizedString("UTC")+dateStr+"</td></tr>";			
			}
		}

		return returnStr;
	}

	/**
	 * Builds a weather description from a group such as "-SHRA": an optional -, + or VC prefix
	 * gives light, heavy or in the vicinity, followed by up to three two-letter codes, each looked
	 * up by parseWeatherDescriptor. "-SHRA" gives "light showers rain " and "+TSRAGR" gives "heavy
	 * thunderstorm rain hail"; parts are joined with single spaces even when empty, and only an
	 * all-empty result becomes "".
	 */
	public static String parseWeather(String elemStr) {
		String desc2="";
		String desc3="";
		String desc4="";

		String desc1="";
		int nextPos=0;
		
		if (elemStr.charAt(0) == '-') {
			desc1 = getLocalizedString("light");
			nextPos=1;
		}
		if (elemStr.charAt(0) == '+') {
			desc1 = getLocalizedString("heavy");
			 nextPos=1;
		 }
		 if (elemStr.charAt(0) == 'V' && elemStr.charAt(1) == 'C') {
			 desc1 = getLocalizedString("in the vicinity");
			 nextPos=2;
		 }

		 String descStr = elemStr.substring(nextPos,nextPos+2);
		 desc2 = parseWeatherDescriptor(descStr);
		 nextPos+=2;
		 if (elemStr.length() >= nextPos+2) {
			 Log.v(LOG_TAG, nextPos+":"+elemStr);
			 desc3 = parseWeatherDescriptor(elemStr.substring(nextPos,nextPos+2));
			 nextPos+=2;
		 }
		 if (elemStr.length() >= nextPos+2) {
			desc4 = parseWeatherDescriptor(elemStr.substring(nextPos,nextPos+2));
		}
		
		String returnStr;
		if (desc1.length() == 0 && desc2.length() == 0 && desc3.length() == 0 && desc4.length() == 0){
			returnStr = "";
		} else {
			returnStr = desc1+" "+desc2+" "+desc3+" "+desc4;
		}
		return returnStr;
	}
	
}
