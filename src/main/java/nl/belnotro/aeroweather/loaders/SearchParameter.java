package nl.belnotro.aeroweather.loaders;

import java.util.ArrayList;

import nl.belnotro.aeroweather.entity.Station;

/**
 * What a loader task looks for: METARs or TAFs of the stations of its list, whose codes are
 * joined by commas ("EHAM,EGLL"). The task fills the stations of that list, and the list itself
 * is what it hands on.
 */
public class SearchParameter {

    private final String stationCodes;
    private final ArrayList<Station> stationList;
    private final boolean isMetar;

    /** No stations yet: METARs of the list that the task fills. */
    public SearchParameter() {
        this("", new ArrayList<Station>(), true);
    }

    public SearchParameter(String stationCodes, ArrayList<Station> stationList, boolean isMetar) {
        this.stationCodes = stationCodes;
        this.stationList = stationList;
        this.isMetar = isMetar;
    }

    public String getStationCodes() {
        return stationCodes;
    }

    public ArrayList<Station> getStationList() {
        return stationList;
    }

    public boolean isMetar() {
        return isMetar;
    }
}
