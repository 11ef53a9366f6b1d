/*
 * Converts clock times from UTC into a preset's zone and computes sunrise and sunset times. Both
 * conversion methods add the preset's timezone string as whole hours plus a decimal part read as
 * minutes. They then pass the shifted Date to adjustSummertime, which adds one hour when the
 * system's current date falls inside the daylight saving period that the preset's summertime code
 * selects. The period bounds come from two day-of-month helpers that find the last or the nth
 * given weekday of a month. calculateSunrise stands alone, uses the angle factor fields and the
 * zenith field, and changes the Date passed to it.
 */
package nl.belnotro.aeroweather.parsing;

import java.util.Date;

public class TimeConverter {
	/**
	 * Multiplies degrees into radians before each Math trig call.
	 */
	private double cRad = 0.0174532925199433;
	/**
	 * Turns the radian results of Math.atan, asin and acos back into degrees.
	 */
	private double cArad = 57.2957795130823;
	/**
	 * Zenith angle in degrees, used in the cosH formula of calculateSunrise.
	 */
	private double zenith = 90.8333333333;
	
	/**
	 * Returns a new Date and leaves UTCTime unchanged. curPreset.timezone must parse as a double,
	 * or NumberFormatException is thrown.
	 */
	public Date convertToLocalTime(Date UTCTime, Presets curPreset)
	{
		int timezoneWhole;
		double timezoneSeconds;
		
		Date LocalTime = new Date();
		
		timezoneWhole = Double.valueOf(curPreset.timezone).intValue();
		// For "5.30", timezoneWhole is 5 and the remainder is about 0.30, so (0.30/6)*10 below
		// gives 0.5 and 19,800,000 ms are added. For "-3.30" both parts are negative, which gives
		// -3.5 hours.
		timezoneSeconds = Double.valueOf(curPreset.timezone).doubleValue() - timezoneWhole;
		
		// Adding the JVM zone offset (minutes × 60000) makes LocalTime's local fields read
		// UTCTime's UTC clock time, so the preset offset added next moves those fields into the
		// preset zone.
		LocalTime.setTime(UTCTime.getTime() + (UTCTime.getTimezoneOffset() * 60000));
		
		// the decimal part of the timezone holds minutes (.30 becomes half an hour)
		LocalTime.setTime(LocalTime.getTime() + Math.round((timezoneWhole + (timezoneSeconds/6)*10) * 3600l * 1000l));
		
		// The summer hour depends on today's date, not on LocalTime.
		adjustSummertime(LocalTime, curPreset, false);
		
		return LocalTime;
	}
	
	/**
	 * Expects "HH:MM", with the hour at indexes 0–1 and the minutes at 3–4. A shorter string
	 * throws StringIndexOutOfBoundsException and non-numeric parts throw NumberFormatException.
	 */
	public String convertUTCtoLocal(String UTCtime, Presets curPreset)
	{
		// Today's date only carries the time. The hour and minute are set as local fields, so no
		// JVM offset correction is needed here, unlike in convertToLocalTime.
		Date tmpTime = new Date();

        tmpTime.setHours((int)Math.floor(Double.valueOf(UTCtime.substring(0, 2)).doubleValue()));
        tmpTime.setMinutes((int)Math.floor(Double.valueOf(UTCtime.substring(3, 5)).doubleValue()));
        
        // Uses the same hours-plus-decimal-minutes rule. With "1.30", "23:45" becomes 01:15 on the
        // next day, and the date change is never printed.
        tmpTime.setTime(tmpTime.getTime() + (Double.valueOf(curPreset.timezone).intValue() * 60 * 60000) + 
        		Math.round(((Double.valueOf(curPreset.timezone).doubleValue() - Double.valueOf(curPreset.timezone).intValue())/6) * 10 * 3600l * 1000l));

        adjustSummertime(tmpTime, curPreset, false);

        int hours = tmpTime.getHours();
        int minutes = tmpTime.getMinutes();
        // Pads each part to two digits, so 1 h 5 min prints "01:05".
        return (hours < 10 ? "0"+ hours : hours) +":"+
        	   (minutes < 10 ? "0" + minutes: minutes);
	}
	
	/**
	 * The decision uses the current system date, not LocalDate. LocalDate is moved 3,600,000 ms
	 * forward only inside the period, and the return value says whether that happened. Codes
	 * without a case, such as 0, 2 or 5, add nothing and return false. Date months are zero-based
	 * (2 is March) and years count from 1900.
	 */
	public boolean adjustSummertime(Date LocalDate, Presets curPreset, boolean showOnStage)
	{
		Date curDate = new Date();
		
		Date lastDate;
		Date firstDate;
		
		// In months 0–4 a year-crossing period started in the previous year; from month 5 on it
		// ends in the next year. In March, for example, case 9 spans lastYear's October to this
		// year's March.
		int firstYear = curDate.getYear();
		int lastYear  = curDate.getYear();
		boolean summertime = false;
		int startDay;

		// periods crossing the new year start in lastYear and end in firstYear
		if (curDate.getMonth() < 5)
			lastYear -= 1;
		else
			firstYear += 1;
		
		// each preset selects a daylight saving period; inside it the date moves one hour ahead
		switch (curPreset.summertime)
		{
			// Last Sunday of March to last Sunday of October. Both comparisons are strict against
			// midnight, so the start day counts from just after 00:00 and the end day is already
			// outside.
			case 1:
				startDay = calculateLastWeekdayOfMonth(curDate.getYear(), 2, 0);
				firstDate = new Date(curDate.getYear(), 2, startDay);
				startDay = calculateLastWeekdayOfMonth(curDate.getYear(), 9, 0);
				lastDate = new Date(curDate.getYear(), 9, startDay);
				
				if (curDate.getTime() > firstDate.getTime() && curDate.getTime() < lastDate.getTime())
				{
					LocalDate.setTime(LocalDate.getTime() + 3600000l);
					summertime = true;
				}
				break;
			// Second Sunday of March to first Sunday of November; case 4 repeats it.
			case 3:
				startDay = calculateNWeekdayOfMonth(curDate.getYear(), 2, 0, 2);
				firstDate = new Date(curDate.getYear(), 2, startDay);
				startDay = calculateNWeekdayOfMonth(curDate.getYear(), 10, 0, 1);
				lastDate = new Date(curDate.getYear(), 10, startDay);

				if (curDate.getTime() > firstDate.getTime() && curDate.getTime() < lastDate.getTime())
				{
					LocalDate.setTime(LocalDate.getTime() + 3600000l);
					summertime = true;
				}
				break;
			case 4:
				startDay = calculateNWeekdayOfMonth(curDate.getYear(), 2, 0, 2);
				firstDate = new Date(curDate.getYear(), 2, startDay);
				startDay = calculateNWeekdayOfMonth(curDate.getYear(), 10, 0, 1);
				lastDate = new Date(curDate.getYear(), 10, startDay);

				if (curDate.getTime() > firstDate.getTime() && curDate.getTime() < lastDate.getTime())
				{
					LocalDate.setTime(LocalDate.getTime() + 3600000l);
					summertime = true;
				}
				break;
			// Second Sunday of October in lastYear to second Sunday of March in firstYear.
			case 6:
				startDay = calculateNWeekdayOfMonth(lastYear, 9, 0, 2);
				firstDate = new Date(lastYear, 9, startDay);
				startDay = calculateNWeekdayOfMonth(firstYear, 2, 0, 2);
				lastDate = new Date(firstYear, 2, startDay);

				if (curDate.getTime() > firstDate.getTime() && curDate.getTime() < lastDate.getTime())
				{
					LocalDate.setTime(LocalDate.getTime() + 3600000l);
					summertime = true;
				}
				break;
			// Fixed days picked by lastYear, with a fallback for other years; only this case and
			// case 12 skip the weekday helpers.
			case 7:
				if (lastYear + 1900 == 2008)
				{
					firstDate = new Date(lastYear, 9, 21);
					lastDate  = new Date(firstYear, 1, 16);
				}
				else if (lastYear + 1900 == 2009)
				{
					firstDate = new Date(lastYear, 9, 19);
					lastDate  = new Date(firstYear, 1, 14);
				}
				else
				{
					firstDate = new Date(lastYear, 9, 21);
					lastDate  = new Date(firstYear, 1, 16);
				}

				if (curDate.getTime() > firstDate.getTime() && curDate.getTime() < lastDate.getTime())
				{
					LocalDate.setTime(LocalDate.getTime() + 3600000l);
					summertime = true;
				}
				break;
			// First Sunday of October to first Sunday of April across the new year.
			case 8:
				startDay = calculateNWeekdayOfMonth(lastYear, 9, 0, 1);
				firstDate = new Date(lastYear, 9, startDay);
				startDay = calculateNWeekdayOfMonth(firstYear, 3, 0, 1);
				lastDate = new Date(firstYear, 3, startDay);

				if (curDate.getTime() > firstDate.getTime() && curDate.getTime() < lastDate.getTime())
				{
					LocalDate.setTime(LocalDate.getTime() + 3600000l);
					summertime = true;
				}
				break;
			// Last Sunday of October to last Sunday of March.
			case 9:
				startDay = calculateLastWeekdayOfMonth(lastYear, 9, 0);
				firstDate = new Date(lastYear, 9, startDay);
				startDay = calculateLastWeekdayOfMonth(firstYear, 2, 0);
				lastDate = new Date(firstYear, 2, startDay);

				if (curDate.getTime() > firstDate.getTime() && curDate.getTime() < lastDate.getTime())
				{
					LocalDate.setTime(LocalDate.getTime() + 3600000l);
					summertime = true;
				}
				break;
			// Last Sunday of September to first Sunday of April.
			case 10:
				startDay = calculateLastWeekdayOfMonth(lastYear, 8, 0);
				firstDate = new Date(lastYear, 8, startDay);
				startDay = calculateNWeekdayOfMonth(firstYear, 3, 0, 1);
				lastDate = new Date(firstYear, 3, startDay);

				if (curDate.getTime() > firstDate.getTime() && curDate.getTime() < lastDate.getTime())
				{
					LocalDate.setTime(LocalDate.getTime() + 3600000l);
					summertime = true;
				}
				break;
			// Fixed days in March and September of the current year.
			case 11:
				firstDate = new Date(curDate.getYear(), 2, 22);
				lastDate  = new Date(curDate.getYear(), 8, 22);

				if (curDate.getTime() > firstDate.getTime() && curDate.getTime() < lastDate.getTime())
				{
					LocalDate.setTime(LocalDate.getTime() + 3600000l);
					summertime = true;
				}
				break;
			// Fixed days chosen by the current year, with a fallback.
			case 12:
				if (curDate.getYear() + 1900 == 2008)
				{
					firstDate = new Date(curDate.getYear(), 2, 28);
					lastDate  = new Date(curDate.getYear(), 9, 5);					
				}
				else if (curDate.getYear() + 1900 == 2009)
				{
					firstDate = new Date(curDate.getYear(), 2, 27);
					lastDate  = new Date(curDate.getYear(), 9, 27);
				}
				else
				{
					firstDate = new Date(curDate.getYear(), 2, 31);
					lastDate  = new Date(curDate.getYear(), 9, 1);
				}

				if (curDate.getTime() > firstDate.getTime() && curDate.getTime() < lastDate.getTime())
				{
					LocalDate.setTime(LocalDate.getTime() + 3600000l);
					summertime = true;
				}
				break;
			// weekDay 5 and 4 give the last Friday of April through the last Thursday of
			// September.
			case 13:
				startDay = calculateLastWeekdayOfMonth(curDate.getYear(), 3, 5);			
				firstDate = new Date(curDate.getYear(), 3, startDay);
				startDay = calculateLastWeekdayOfMonth(curDate.getYear(), 8, 4);
				lastDate = new Date(curDate.getYear(), 8, startDay);

				if (curDate.getTime() > firstDate.getTime() && curDate.getTime() < lastDate.getTime())
				{
					LocalDate.setTime(LocalDate.getTime() + 3600000l);
					summertime = true;
				}
				break;
			// Second Sunday of March to second Sunday of October.
			case 15:
				startDay = calculateNWeekdayOfMonth(curDate.getYear(), 2, 0, 2);
				firstDate = new Date(curDate.getYear(), 2, startDay);
				startDay = calculateNWeekdayOfMonth(curDate.getYear(), 9, 0, 2);
				lastDate = new Date(curDate.getYear(), 9, startDay);

				if (curDate.getTime() > firstDate.getTime() && curDate.getTime() < lastDate.getTime())
				{
					LocalDate.setTime(LocalDate.getTime() + 3600000l);
					summertime = true;
				}
				break;
			// April 1 to September 30 of the current year.
			case 16:
				firstDate = new Date(curDate.getYear(), 3, 1);
				lastDate  = new Date(curDate.getYear(), 8, 30);

				if (curDate.getTime() > firstDate.getTime() && curDate.getTime() < lastDate.getTime())
				{
					LocalDate.setTime(LocalDate.getTime() + 3600000l);
					summertime = true;
				}
				break;
			// First Sunday of September to first Sunday of April.
			case 17:
				startDay = calculateNWeekdayOfMonth(lastYear, 8, 0, 1);
				firstDate = new Date(lastYear, 8, startDay);
				startDay = calculateNWeekdayOfMonth(firstYear, 3, 0, 1);
				lastDate = new Date(firstYear, 3, startDay);

				if (curDate.getTime() > firstDate.getTime() && curDate.getTime() < lastDate.getTime())
				{
					LocalDate.setTime(LocalDate.getTime() + 3600000l);
					summertime = true;
				}
				break;
			// Last Thursday of March to last Friday of September.
			case 18:
				startDay = calculateLastWeekdayOfMonth(curDate.getYear(), 2, 4);			
				firstDate = new Date(curDate.getYear(), 2, startDay);
				startDay = calculateLastWeekdayOfMonth(curDate.getYear(), 8, 5);
				lastDate = new Date(curDate.getYear(), 8, startDay);

				if (curDate.getTime() > firstDate.getTime() && curDate.getTime() < lastDate.getTime())
				{
					LocalDate.setTime(LocalDate.getTime() + 3600000l);
					summertime = true;
				}
				break;
			// First Sunday of September to third Sunday of April.
			case 19:
				startDay = calculateNWeekdayOfMonth(lastYear, 8, 0, 1);
				firstDate = new Date(lastYear, 8, startDay);
				startDay = calculateNWeekdayOfMonth(firstYear, 3, 0, 3);
				lastDate = new Date(firstYear, 3, startDay);

				if (curDate.getTime() > firstDate.getTime() && curDate.getTime() < lastDate.getTime())
				{
					LocalDate.setTime(LocalDate.getTime() + 3600000l);
					summertime = true;
				}
				break;
			// Third Sunday of October to second Sunday of March.
			case 20:
				startDay = calculateNWeekdayOfMonth(lastYear, 9, 0, 3);
				firstDate = new Date(lastYear, 9, startDay);
				startDay = calculateNWeekdayOfMonth(firstYear, 2, 0, 2);
				lastDate = new Date(firstYear, 2, startDay);

				if (curDate.getTime() > firstDate.getTime() && curDate.getTime() < lastDate.getTime())
				{
					LocalDate.setTime(LocalDate.getTime() + 3600000l);
					summertime = true;
				}
				break;
			// First Sunday of April to last Sunday of October.
			case 21:
				startDay = calculateNWeekdayOfMonth(curDate.getYear(), 3, 0, 1);
				firstDate = new Date(curDate.getYear(), 3, startDay);
				startDay = calculateLastWeekdayOfMonth(curDate.getYear(), 9, 0);
				lastDate = new Date(curDate.getYear(), 9, startDay);

				if (curDate.getTime() > firstDate.getTime() && curDate.getTime() < lastDate.getTime())
				{
					LocalDate.setTime(LocalDate.getTime() + 3600000l);
					summertime = true;
				}
				break;
			// Third Sunday of October to third Sunday of March.
			case 22:
				startDay = calculateNWeekdayOfMonth(lastYear, 9, 0, 3);
				firstDate = new Date(lastYear, 9, startDay);
				startDay = calculateNWeekdayOfMonth(firstYear, 2, 0, 3);
				lastDate = new Date(firstYear, 2, startDay);

				if (curDate.getTime() > firstDate.getTime() && curDate.getTime() < lastDate.getTime())
				{
					LocalDate.setTime(LocalDate.getTime() + 3600000l);
					summertime = true;
				}
				break;
			default:
				lastDate  = null;
				firstDate = null;
		}
		
		if (showOnStage && firstDate != null)
		{
			if (AeroweatherParser.metricFormat >= 3)
			{	
				firstDate.getDate();
				firstDate.getMonth();
				firstDate.getYear();
				lastDate.getDate();
				lastDate.getMonth();
				lastDate.getYear();
			}
			else
			{
				firstDate.getMonth();
				firstDate.getDate();
				firstDate.getYear();
				lastDate.getMonth();
				lastDate.getDate();
				lastDate.getYear();
			}
		}
		
		return summertime;
	}
	
	/**
	 * Returns the day of the month of the last weekDay in the zero-based Month; Year counts from
	 * 1900.
	 */
	public int calculateLastWeekdayOfMonth(int Year, int Month, int weekDay)
	{
		/* Values for weekDay are 0 (Sunday) to 6 (Saturday)               */
	   
		Date curDate = new Date(Year, Month +1, 1, 0, 0, 0); // Last Day of Month
	   	// One second before midnight on the first of the next month is the month's last day,
	   	// whatever the month's length. Month 11 works because Date rolls month 12 into January.
	   	curDate.setTime(curDate.getTime() - 1000);

	   	int lastDay = curDate.getDate();
	
	   	int lastweekDay;
	   	// Walks down from the last day. Any seven days in a row hold every weekday, so with
	   	// weekDay 0–6 it stops within seven checks. If day 31 is a Wednesday, searching for Sunday
	   	// checks 31, 30, 29 and 28 and returns 28. Any other weekDay ends the loop and returns 0.
	   	for(lastweekDay = lastDay; lastweekDay > 0; lastweekDay--)
	   	{
	   		curDate.setDate(lastweekDay);
	      
	   		if (curDate.getDay() == weekDay)
	   			break;
	   	}

	   	return lastweekDay;
	}
	
	public int calculateNWeekdayOfMonth(int Year, int Month, int weekDay, int numWeekDay)
	{
		/* Values for weekDay are 0 (Sunday) to 6 (Saturday)               */

		int weekdayOccurs = 0;
		
		Date curDate = new Date(Year, Month, 1, 0, 0, 0); // first day of Month

		int curWeekDay;
		// Counts matching days from day 1 and stops at the numWeekDay-th. In a month whose first
		// day is a Tuesday, the second Sunday is found at 13 after the one at 6. If the count is
		// not reached by day 27, the loop ends and 28 is returned.
		for (curWeekDay = 1; curWeekDay < 28; curWeekDay++)
		{
			curDate.setDate(curWeekDay);
			
			if (curDate.getDay() == weekDay)
			{
				weekdayOccurs += 1;
				
				if (weekdayOccurs == numWeekDay)
					break;
			}
		}
		
		return curWeekDay;
	}
	
	/**
	 * Returns the UTC time as unpadded "h:m" and also writes it into currentDate. Returns "0" when
	 * no rise or set occurs.
	 */
	public String calculateSunrise(Date currentDate, double Latitude, double Longitude, boolean isRise)
	{
		int year = currentDate.getYear();
		int month = (currentDate.getMonth()) + 1;
		int day = currentDate.getDate();
		
		// N is the day of the year. N3 is 1 when year is divisible by 4 and 2 otherwise; 1900 is a
		// multiple of 4, so getYear gives the same remainder as the full year. For March 1 in a
		// non-leap year: 91 - 1*2 + 1 - 30 = 60.
		int N1 = (int)Math.floor((275 * month)/9);
		int N2 = (int)Math.floor((month + 9)/12);
		int N3 = (int)(1 + Math.floor((year - 4 * Math.floor(year / 4) + 2)/3));
		int N = N1 - (N2 * N3) + day - 30;
		double UTCTime;
		
		// Longitude in hours at 15 degrees per hour.
		double lHour = Longitude/15;
		
		double TT;
		double M;
		double L;
		double sinCDec;
		double Dec;
		double cosH;
		double H;
		double RA;
		double t;	
		
		int hours;
		int minutes;
		
		// Starts from 6 or 18 hours minus the longitude hours: at longitude 75, lHour is 5 and a
		// rise uses N + 1/24.
		if (isRise)
			t = N + ((6 - lHour)/24);
		else
			t = N + ((18 - lHour)/24);
		
		M = (0.9856 * t) - 3.289;
		
		L = M + (1.916 * Math.sin(M * cRad)) + (0.02 * Math.sin(2 * M * cRad)) + 282.634;
		// Wraps L into 0..360 with one step each way.
		if (L < 0)
			L += 360;
		if (L > 360)
			L -= 360;
		
		RA = 0.91764 * Math.tan(L * cRad);
		RA = cArad * Math.atan(RA);
		if (RA < 0)
			RA += 360;
		if (RA > 360)
			RA -= 360;
		
		// atan returns only -90..90 degrees, so RA is moved into L's 90-degree quadrant. With L =
		// 200 and RA = 20 it adds 180, giving 200, and then divides by 15 to get hours.
		RA += (Math.floor(L / 90) * 90) - (Math.floor(RA / 90) * 90);
		RA = RA / 15;
		
		sinCDec = 0.39782 * Math.sin(L * cRad);
		Dec = cArad * Math.asin(sinCDec);
		
		cosH = ((Math.cos(zenith*cRad)) - (sinCDec * Math.sin(Latitude * cRad))) / (Math.cos(Dec * cRad) * Math.cos(Latitude * cRad));
		
		// acos is undefined outside -1..1; that day the sun stays on one side of the zenith angle.
		// Both cases return "0", so the caller cannot tell them apart.
		if (cosH > 1)
		{
			return "0";
		}
		else if (cosH < -1)
		{
			return "0";
		}
		else
		{
			// For a rise, 360 minus acos puts the angle in the rising half; dividing by 15 below
			// turns degrees into hours.
			if (isRise)
			{
				H = 360 - (cArad*Math.acos(cosH));
			}
			else
				H = (cArad*Math.acos(cosH));
			
			H = H/15;
			
			TT = H + RA - (0.06571 * t) - 6.622;
			
			// Subtracting the longitude hours converts to UTC, and one wrap each way keeps the
			// value in 0..24.
			UTCTime = TT - lHour;
			
			if (UTCTime >= 24)
				UTCTime -= 24;

			if (UTCTime < 0)
				UTCTime += 24;
			
			// Floor truncates: 7.125 hours gives 7 and floor(7.5) = 7 minutes, returned as "7:7".
			hours = (int)Math.floor(UTCTime);
			minutes = (int)Math.floor((UTCTime - hours) * 60);
			
	        currentDate.setHours(hours);
	        currentDate.setMinutes(minutes);
			
			// setHours and setMinutes write local fields. Subtracting the zone offset moves the
			// instant so that it equals the computed UTC time, and the caller's Date keeps this
			// change.
			currentDate.setTime(currentDate.getTime() - (currentDate.getTimezoneOffset() * 60000));
			
			return hours+":"+minutes;
		}
	}
}
