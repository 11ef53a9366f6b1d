package nl.belnotro.aeroweather.entity;

import java.util.Locale;

/**
 * Country names of the stations' country codes.
 */
public class Country {

    /** The name of the country with that ISO code, in the default locale ("NL" gives "Netherlands"). */
    public static String getCountryName(String code) {
        return new Locale("", code).getDisplayCountry();
    }
}
