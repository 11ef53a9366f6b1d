package nl.belnotro.aeroweather.view.helpers;

import java.util.Comparator;

import nl.belnotro.aeroweather.entity.Station;

/**
 * Orders stations by country code (a group's orderBy 3).
 */
public class CompareCountry implements Comparator<Station> {

    @Override
    public int compare(Station lhs, Station rhs) {
        return lhs.Country.compareTo(rhs.Country);
    }
}
