package nl.belnotro.aeroweather.view.helpers;

import java.util.Comparator;

import nl.belnotro.aeroweather.entity.Station;

/**
 * Orders stations by station name, ignoring case (a group's orderBy 2).
 */
public class CompareStation implements Comparator<Station> {

    @Override
    public int compare(Station lhs, Station rhs) {
        return lhs.Name.compareToIgnoreCase(rhs.Name);
    }
}
