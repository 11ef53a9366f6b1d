package nl.belnotro.aeroweather.backup;

import java.io.Serializable;

/** A row of the weather table in a backup (StationWeather's PrimaryKey, StationId, ... on restore). */
public class WeatherBackup implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public int stationId;
    public String code;
    public String name;
    public String metarRawString;
    public String tafRawString;
    public double timeDiff;
    public String prevMetarRawString;
}
