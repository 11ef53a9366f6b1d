package nl.belnotro.aeroweather.parsing.converters;

import android.location.Address;
import android.location.Location;

import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class DistanceConverter {
	//the number of degrees in 1 radian
	private final static double DEGREES_TO_RADIANS = 180 / Math.PI;
	
	public final static int KILOMETERS = 0;
	public final static int STATUTE_MILES = 1; //Landmile
	public final static int NAUTICAL_MILES = 2;
	
	//earth's radius in kilometers, statute miles and nautical miles, indexed by the unit constants above
	private final static double[] EARTHS_RADIUS = {6378.100 , 3963.1676, 3443.89849};
	private final static double km2mile = 0.62137119;
	private final static double ft2m = 0.3048;
	
	/**
	 * Returns the central angle in radians by the spherical law of cosines; the sum inside acos is
	 * the dot product of the two points as unit vectors. Callers multiply by a radius to get a
	 * distance.
	 */
	private static double calclateArc(double lat1, double lon1, double lat2, double lon2) {
		double lon1rad = lon1 / DEGREES_TO_RADIANS;
		double lat1rad = lat1 / DEGREES_TO_RADIANS;
		
		double lon2rad = lon2 / DEGREES_TO_RADIANS;
		double lat2rad = lat2/ DEGREES_TO_RADIANS;
		
		double sinlat1 = Math.sin(lat1rad);
		double sinlat2 = Math.sin(lat2rad);
		
		double coslat1 = Math.cos(lat1rad);
		double coslon1 = Math.cos(lon1rad);
		double coslat2 = Math.cos(lat2rad);
		double coslon2 = Math.cos(lon2rad);
		
		double sinlon1 = Math.sin(lon1rad);
		double sinlon2 = Math.sin(lon2rad);
				
		return Math.acos(Math.min(1, (coslat1 * coslon1 * coslat2 * coslon2) 
				+ (coslat1 * sinlon1 * coslat2 * sinlon2) 
				+ (sinlat1 * sinlat2)));
	}
	
	/**
	 * Calculate the distance in the same unit as the earths radius which was used
	 * @param currentPosition
	 * @param oppositePosition
	 * @param distanceUnits KILOMETERS, STATUTE_MILES or NAUTICAL_MILES
	 * @return the distance between both positions
	 */
	public static double calculateDistance(Address currentPosition, Address oppositePosition, int distanceUnits) {
		// This overload and the Location overload are unrounded, unlike the double-based
		// overloads.
		return calclateArc(currentPosition.getLatitude(), currentPosition.getLongitude(), 
				oppositePosition.getLatitude(), oppositePosition.getLongitude()) 
				* EARTHS_RADIUS[distanceUnits];
	}
	
	/**
	 * Calculate the distance in the same unit as the earths radius which was used
	 * @param currentPosition
	 * @param oppositePosition
	 * @param distanceUnits KILOMETERS, STATUTE_MILES or NAUTICAL_MILES
	 * @return the distance between both positions
	 */
	public static double calculateDistance(Location currentPosition, Location oppositePosition, int distanceUnits) {
		return calclateArc(currentPosition.getLatitude(), currentPosition.getLongitude(), 
				oppositePosition.getLatitude(), oppositePosition.getLongitude()) 
				* EARTHS_RADIUS[distanceUnits];
	}
	
	/**
	 * Calculate the distance in the same unit as the earths radius which was used
	 * @param lat1
	 * @param lon1
	 * @param lat2
	 * @param lon2
	 * @param distanceUnits KILOMETERS, STATUTE_MILES or NAUTICAL_MILES
	 * @return the rounded distance between both positions
	 */
	public static double calculateDistance(double lat1, double lon1, double lat2, double lon2, int distanceUnits) {
		return Math.round(calclateArc(lat1, lon1, lat2, lon2) * EARTHS_RADIUS[distanceUnits]);
	}
	
	/**
	 * Calculate the distance in one of the following units: KILOMETERS, STATUTE_MILES or NAUTICAL_MILES based on the setting in the parameters
	 * @param lat1
	 * @param lon1
	 * @param lat2
	 * @param lon2
	 * @return the rounded distance between both positions
	 */
	public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
		// "NM", and also any null or unrecognised preference, selects nautical miles. Only an
		// exact "km" or "mi" selects the other units.
		String distanceUnit = PreferenceLoader.getInstance().getDistanceUnit();
		
		int distanceIndex = KILOMETERS;
		
		if ("NM".equals(distanceUnit)) {
			distanceIndex = NAUTICAL_MILES;
		} else {
			if ("km".equals(distanceUnit)) {
				distanceIndex = KILOMETERS;
			} else {
				if ("mi".equals(distanceUnit)) {
					distanceIndex = STATUTE_MILES;
				} else {
					distanceIndex = NAUTICAL_MILES;
				}
			}
		}
		// The inner overload already rounds, so this second rounding leaves the value unchanged.
		return Math.round(calculateDistance(lat1, lon1, lat2, lon2, distanceIndex));
	}

	/**
	 * Calculate the altitude in a string in the unit according to the current settings
	 * @param value altitude in feet
	 * @return the rounded altitude followed by the unit
	 */
	public static String getCurrentMetricAltitudeValue(double value) {
		String altitudeUnit = PreferenceLoader.getInstance().getAltitudeUnit();
		
		// Only "meter" converts. Any other unit string labels the unconverted foot value. For
		// example, 1000 ft with "meter" becomes 304.8, which is shown as "305 meter".
		if ("meter".equals(altitudeUnit)) {
			value = feetToMeter(value);
		}
		String returnString = Math.round(value) + " " + altitudeUnit;
		
		return returnString;
	}
	
	/**
	 * Get only the current unit of visibility in metric coordinates
	 * @return the visibility unit from the settings
	 */
	public static String getCurrentMetricVisibilityUnit() {
		String visibilityUnit = PreferenceLoader.getInstance().getVisibilityUnit();
		return visibilityUnit;
	}
	
	/**
	 * Calculate the visibility in a digits according to the current setting in the parameters and returned in the unit according to current settings
	 * @param value visibility in miles
	 * @return the converted visibility
	 */
	public static long getCurrentMetricVisibilityValue(long value) {
		String visibilityUnit = PreferenceLoader.getInstance().getVisibilityUnit();
		
		// "meter" and "km" convert, truncating like getCurrentMetricVisibility; any other unit
		// returns the mile value unchanged.
		if (!"miles".equals(visibilityUnit)) {
			if ("meter".equals(visibilityUnit)) {
				value = (long) mileToMeter(value);
			} else if ("km".equals(visibilityUnit)) {
				value = (long) mileToKiloMeter(value);
			}
		}
		return value;
	}
	
	/**
	 * Calculate the visibility in one of the following units: miles, meter, kilometer according to the unit chosen in the parameters
	 * @param value visibility in miles
	 * @return the converted visibility followed by the unit
	 */
	public static String getCurrentMetricVisibility(long value) {
		String visibilityUnit = PreferenceLoader.getInstance().getVisibilityUnit();
		
		// Any unit other than "meter" or "km" keeps the mile value but is still appended as the
		// label.
		if (!"miles".equals(visibilityUnit)) {
			if ("meter".equals(visibilityUnit)) {
				value = (long) mileToMeter(value);
			} else {
				if ("km".equals(visibilityUnit)) {
					// The cast truncates. For example, 5 miles becomes 8.0467... km, which is
					// shown as 8.
					value = (long) mileToKiloMeter(value);
				}
			}
		}
		String returnString = value + " " + visibilityUnit;
		
		return returnString;
	}
	
	/**
	 * km2mile is miles per kilometre, so dividing by it turns miles into kilometres: 1 mile is
	 * about 1.609 km.
	 */
	public static double mileToKiloMeter(long value) {
		return value/km2mile;
	}
	
	public static double mileToMeter(long value) {
		return (value*1000)/km2mile;
	}

	public static double kiloMeterToMile(long value) {
		return value * km2mile;
	}

	/**
	 * This and nauticalMileToMiles round to whole units, unlike the feet/metre conversions.
	 */
	public static double nauticalMileToKilometer(double value) {
		/* method to convert nautical miles to kilometers */
		return Math.round(value * 1.852);
	}

	public static double nauticalMileToMiles(double value) {
		/* method to convert nautical miles to statute miles */
		return Math.round(value*1.150779);
	}

	public static double feetToMeter(double value) {
		/* method to convert feet to meters */
		return value * ft2m;
	}
	
	public static double meterToFeet(double value) {
		/* method to convert meters to feet */
		return value / ft2m;
	}
}
