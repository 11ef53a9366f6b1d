/*
 * Formats the latitude and longitude held in the object as degree strings ending in a hemisphere
 * letter, in one of three styles: decimal degrees, degrees with decimal minutes, or
 * degrees-minutes-seconds. The overloads without a mode read the style from PreferenceLoader
 * through getConverterType, then pass the stored value on to the overload that takes an explicit
 * value. The latitude and longitude paths mirror each other. The constructor stores its values
 * without the range checks that the setters apply.
 */
package nl.belnotro.aeroweather.parsing.converters;

import android.text.Html;

import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class CoordinateConverter {
	
	public static final int NORTH = 1;
	public static final int EAST = 1;
	public static final int SOUTH = -1;
	public static final int WEST = -1;
	
	public static enum CoordinateConverterTypes {
		DD,
		DM,
		DMS
	}
	
	private double latitude;
	private double longitude;
	/**
	 * Number of decimal places kept for minutes in DM mode; the constructor sets it to 2 and
	 * nothing in this class changes it.
	 */
	private int decimalPlaces;
	
	public CoordinateConverter(double latitude, double longitude) {
		super();
		
		decimalPlaces = 2;
		
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLatitude(double latitude) {
		// The bounds are inclusive, so 90 and -90 are accepted; NaN fails both comparisons and is
		// stored.
		if (latitude > 90 || latitude < -90) {
			throw new IllegalArgumentException("latitude must be between -90 and 90");
		} else {
			this.latitude = latitude;
		}
	}

	public void setLongitude(double longitude) {
		if (longitude > 180 || longitude < -180) {
			throw new IllegalArgumentException("longitude must be between -180 and 180");
		} else {
			this.longitude = longitude;
		} 
	}

	@Override
	public String toString() {
		String returnString = "";
		
		// Seconds are left as an unrounded double, so they may print with many digits;
		// Html.fromHtml turns the entity into a degree sign.
		int degrees = (int) Math.floor(Math.abs(getLatitude()));
		int minutes = (int) Math.floor((Math.abs(getLatitude()) - degrees) * 60);
		double seconds = (((Math.abs(getLatitude()) - degrees) * 60) - minutes) * 60;

		returnString = degrees + Html.fromHtml("&#176; ").toString() + minutes+ "' " + seconds + "\" ";
		
		if (getLatitude() < 0) {
			returnString += "S";
		} else {
			returnString += "N";
		}
		
		degrees = (int) Math.floor(Math.abs(getLongitude()));
		minutes = (int) Math.floor((Math.abs(getLongitude()) - degrees) * 60);
		seconds = (((Math.abs(getLongitude()) - degrees) * 60) - minutes) * 60;
		
		returnString += " " + degrees + Html.fromHtml("&#176; ").toString() + minutes+ "' " + seconds + "\" ";
		
		if (getLongitude() < 0) {
			returnString += "W";
		} else {
			returnString += "E";
		}
		
		return returnString;
	}
	
	private CoordinateConverterTypes getConverterType() {
		String decimalDegree = "DD";
		
		// Only the first space-separated token of the preference is compared; a null, empty or
		// unrecognised value leaves the mode at DD.
		String standardUnit = PreferenceLoader.getInstance().getCoordinatesUnit();
		
		if (standardUnit != null && standardUnit.length() > 0) {
			String[] standardUnitSplit = standardUnit.split(" ");
			standardUnit = standardUnitSplit[0];
		}
		
		CoordinateConverterTypes mode = CoordinateConverterTypes.DD;
		
		if (decimalDegree.equals(standardUnit)) {
			mode = CoordinateConverterTypes.DD;
		} else {
			String degreesMinutes = "DM";
			
			if (degreesMinutes.equals(standardUnit)) {
				mode = CoordinateConverterTypes.DM;
			} else {
				String degreesMinutesSeconds = "DMS";
				
				if (degreesMinutesSeconds.equals(standardUnit)) {
					mode = CoordinateConverterTypes.DMS;
				}
			}
		}
		return mode;
	}

	public String getFormattedLatitude() {
		return getFormattedLatitude(getConverterType());
	}

	public String getFormattedLatitude(CoordinateConverterTypes mode) {
		return getFormattedLatitude(mode, getLatitude());
	}
	
	public String getFormattedLatitude(CoordinateConverterTypes mode, double latitude) {
		String returnString = "";
		
		// Example for 4.7625 in DMS: degrees is 4, minutes is floor(45.75) = 45, and seconds is
		// floor(45.0) = 45, giving 4° 45' 45" N. DM gives 45.75 minutes rounded to decimalPlaces,
		// and DD prints 4.7625 unrounded.
		int degrees = (int) Math.floor(Math.abs(latitude));
		int minutes = (int) Math.floor((Math.abs(latitude) - degrees) * 60);
		double seconds = (((Math.abs(latitude) - degrees) * 60) - minutes) * 60;
		
		// A null mode throws NullPointerException here.
		switch (mode) {
		case DD: {
				returnString = Math.abs(latitude) + Html.fromHtml("&#176; ").toString();
				break;
			}
		case DM: {
				returnString = degrees + Html.fromHtml("&#176; ").toString() 
						+ BaseConverter.roundDouble((Math.abs(latitude) - degrees) * 60, decimalPlaces)+ "' ";
				break;
			}
		case DMS: {
				returnString = degrees + Html.fromHtml("&#176; ").toString() 
						+ minutes+ "' " + (int) Math.floor(seconds) + "\" ";
				break;
			}
		default : {
			break;
		}
		}
		
		// Math.abs has already dropped the sign, so the letter alone carries it; 0 and -0.0 give N
		// because neither is less than 0.
		if (latitude < 0) {
			returnString += "S";
		} else {
			returnString += "N";
		}
		
		return returnString;
	}
	
	public String getFormattedLongitude() {
		return getFormattedLongitude(getConverterType());
	}

	public String getFormattedLongitude(CoordinateConverterTypes mode) {
		return getFormattedLongitude(mode, getLongitude());
	}
	
	public String getFormattedLongitude(CoordinateConverterTypes mode, double longitude) {
		String returnString = "";
		
		// Same steps as the latitude overload, with W for negative values and E otherwise.
		int degrees = (int) Math.floor(Math.abs(longitude));
		int minutes = (int) Math.floor((Math.abs(longitude) - degrees) * 60);
		double seconds = (((Math.abs(longitude) - degrees) * 60) - minutes) * 60;
		
		switch (mode) {
		case DD: {
				returnString = Math.abs(longitude) + Html.fromHtml("&#176; ").toString();
				break;
			}
		case DM: {
				returnString = degrees + Html.fromHtml("&#176; ").toString() 
					+ BaseConverter.roundDouble((Math.abs(longitude) - degrees) * 60, decimalPlaces) + "' ";
				break;
			}
		case DMS: {
				returnString = degrees + Html.fromHtml("&#176; ").toString() 
					+ minutes+ "' " + (int) Math.floor(seconds) + "\" ";
				break;
			}
		default : {
			break;
		}
		}
		
		if (longitude < 0) {
			returnString += "W";
		} else {
			returnString += "E";
		}
		
		return returnString;
	}
	
	/**
	 * Uses the stored latitude and longitude, joined with a single space.
	 */
	public String getFormattedString(CoordinateConverterTypes mode) {
		return getFormattedLatitude(mode) + " " + getFormattedLongitude(mode);
	}
}
