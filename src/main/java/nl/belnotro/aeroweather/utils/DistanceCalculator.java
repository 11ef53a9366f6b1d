package nl.belnotro.aeroweather.utils;

import nl.belnotro.aeroweather.parsing.converters.DistanceConverter;

/**
 * DistanceConverter under the name the station list uses: calculateDistance(lat1, lon1, lat2, lon2)
 * is the distance in the unit chosen in the settings.
 */
public class DistanceCalculator extends DistanceConverter {
}
