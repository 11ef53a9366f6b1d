package nl.belnotro.aeroweather.view.helpers;

import java.util.Comparator;

import nl.belnotro.aeroweather.entity.Station;

/**
 * Orders stations by ICAO code (a group's orderBy 1).
 */
public class CompareICAO implements Comparator<Station> {

    @Override
    public int compare(Station lhs, Station rhs) {
        return lhs.Code.compareTo(rhs.Code);
    }
}
