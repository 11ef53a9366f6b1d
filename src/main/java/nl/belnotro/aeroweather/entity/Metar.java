package nl.belnotro.aeroweather.entity;

import java.util.Date;

/**
 * One METAR of a station: the raw report, earlier reports and the values the parsers fill in.
 * "--" marks a missing report.
 */
public class Metar {

    public String MetarRawString = "--";
    public String metarRawStringPrevious = "";
    public Date LoadedTime;
    public boolean RefreshedAfterLoad;

    public String WindVar1, WindVar2;
    public String WindDirectionString;
    public String WindGusts = " ";
    public int WindDirection;
    public String WindSpeed;

    public String VisibilityString;
    public int Visibility;
}
