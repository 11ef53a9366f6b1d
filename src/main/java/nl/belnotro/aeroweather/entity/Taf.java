package nl.belnotro.aeroweather.entity;

/**
 * One TAF of a station. "--" marks a missing report.
 */
public class Taf {

    public String rawString = "--";

    public void setRawString(String rawString) {
        this.rawString = rawString;
    }
}
