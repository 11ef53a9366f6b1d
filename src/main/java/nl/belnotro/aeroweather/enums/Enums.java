package nl.belnotro.aeroweather.enums;

/**
 * The app's enums.
 */
public class Enums {

    /**
     * The weather server's two sources: SOURCE1 the HTML page of many stations, SOURCE2 the
     * reports ended by "=" of one station.
     */
    public enum WeatherSource {
        SOURCE1,
        SOURCE2
    }
}
