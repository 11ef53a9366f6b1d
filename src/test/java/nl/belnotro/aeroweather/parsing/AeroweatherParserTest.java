/*
 * Checks AeroweatherParser's decoding of METAR and TAF text into HTML table rows, the pressure it
 * reads, and the flight rule category it derives. Each case passes a report to a static parse
 * method and checks for substrings of the output, so the surrounding markup may change as long as
 * these fragments remain. The second argument of parseMetarString is true for METARs and false for
 * TAFs in these calls. One test changes the static metricFormat and puts it back in finally.
 */
package nl.belnotro.aeroweather.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AeroweatherParserTest {

    /**
     * A European-style and a US-style METAR and TAF, reused by the decoding and flight rule tests.
     */
    private static final String METAR_EU = "EHAM 171225Z 24012KT 9999 FEW020 08/04 Q1012 NOSIG";
    private static final String METAR_US = "KJFK 171251Z 31015G25KT 10SM FEW035 BKN250 03/M08 A3002 RMK AO2 SLP166 T00331078";
    private static final String TAF_EU = "EHAM 171100Z 1712/1818 24012KT 9999 FEW020 TEMPO 1712/1716 4000 -SHRA BKN014 BECMG 1716/1718 20008KT";
    private static final String TAF_US = "KJFK 171120Z 1712/1818 31015G25KT P6SM FEW035 BKN250 FM171800 30012KT 3SM BR OVC008";

    /**
     * The failure message holds both the missing part and the whole output.
     */
    private static void assertHas(String text, String... parts) {
        for (String part : parts) {
            assertTrue(part + " in " + text, text.contains(part));
        }
    }

    @Test
    public void metarsAndTafsOfBothStylesAreDecoded() {
        // 9999 becomes "6 or more miles"; the knots are also given as approximate miles per hour.
        assertHas(AeroweatherParser.parseMetarString(METAR_EU, true),
                "240 degrees (WSW) 12 knots (~14.0 MPH)", "6 or more miles", "few clouds at 2000 feet",
                "No significant changes.");
        String us = AeroweatherParser.parseMetarString(METAR_US, true);
        assertHas(us, "310 degrees (NW) 15 knots (~17.0 MPH) gusting to 25 knots (~29.0 MPH)", "10 miles",
                "few clouds at 3500 feet<br id='tbr'>broken clouds at 25000 feet</td>",
                "Remarks:</td><td>AO2 SLP166 T00331078 </td>");
        assertHas(AeroweatherParser.parseMetarString(TAF_EU, false),
                "Forecast: ", "TEMPORARY", "2.4 miles", "Weather: </td><td>light showers rain </td>",
                "broken clouds at 1400 feet", "BECOMING", "200 degrees (SSW) 8 knots");
        assertHas(AeroweatherParser.parseMetarString(TAF_US, false),
                "6 miles", "from ", "3 miles", "mist", "overcast clouds at 800 feet</td></tr>");
        // 4000 m is 2.49 miles and shows as 2.4, so the decimal is cut off rather than rounded;
        // the direction suffix follows it.
        assertHas(AeroweatherParser.parseMetarString("EGLL 171220Z 24008KT 4000NE RERA", true),
                "2.4 miles, direction NE", "recent rain");
    }

    @Test
    public void visibilityBelowTwoMilesKeepsItsFraction() {
        // 800 m is 0.497 miles, shown as 0.4, and 1200 m is 0.745 miles, shown as 0.7: truncated
        // to one decimal.
        assertHas(AeroweatherParser.parseMetarString("EGLL 171220Z 24008KT 0800 FG OVC002 08/07 Q1012", true), ">0.4 miles<");
        assertHas(AeroweatherParser.parseMetarString("EGLL 171220Z 24008KT 1200 BR OVC004 08/07 Q1012", true), ">0.7 miles<");
        assertHas(AeroweatherParser.parseMetarString("KJFK 171251Z 31015KT 1/2SM FG OVC002 03/M08 A3002", true), ">0.5 miles<");
        // "1 1/2SM" is two tokens that add up to 1.5.
        assertHas(AeroweatherParser.parseMetarString("KJFK 171251Z 31015KT 1 1/2SM BR OVC030 03/M08 A3002", true), ">1.5 miles<");
    }

    @Test
    public void reportsEndingInAWindCloudOrWindshearGroupAreDecoded() {
        // Each report stops at a different kind of last group, so decoding must not read past the
        // end of the text.
        assertHas(AeroweatherParser.parseMetarString("EHAM 171225Z 24012KT", true), "12 knots");
        assertHas(AeroweatherParser.parseMetarString("EHAM 171225Z 24012KT 9999 FEW020", true),
                "few clouds at 2000 feet</td></tr>");
        assertHas(AeroweatherParser.parseMetarString("EHAM 171100Z 1712/1818 24012KT NSW", false),
                "No significant weather");
        assertHas(AeroweatherParser.parseMetarString("KDEN 171253Z 36010KT 10SM BKN050 WS ALL RWY", true),
                "all runways");
    }

    @Test
    public void longIndentedAndMilitaryReportsAreDecoded() {
        // The 3.7 miles come from the final TEMPO 6000 (6000 m is 3.73 miles).
        assertHas(AeroweatherParser.parseMetarString("EHAM 171100Z 1712/1818 24012KT 9999 FEW020 SCT030 BKN040"
                + " TEMPO 1712/1716 4000 -SHRA BKN014 BECMG 1716/1718 20008KT BECMG 1718/1720 25015KT"
                + " PROB30 1720/1722 3000 RA TEMPO 1722/1724 6000", false), "250 degrees (WSW) 15 knots", "3.7 miles");
        // A newline and an indent before FM still leave the following groups decoded.
        assertHas(AeroweatherParser.parseMetarString("KJFK 171120Z 1712/1818 31015G25KT P6SM FEW035\n      FM171800 30012KT 3SM BR OVC008", false),
                "overcast clouds at 800 feet");
        // 1200 m is 3937 feet, shown as 3940, and 1500 m is 4921, shown as 4920, so feet are
        // rounded to tens; the all-slash group R18///// is passed over without stopping decoding.
        assertHas(AeroweatherParser.parseMetarString("EHAM 171225Z 24012KT 9999 R27/1200 R09/P1500 R18///// FEW020 08/04 Q1012", true),
                "runway 27: 3940 feet</td>", "runway 09: plus 4920 feet</td>", "few clouds at 2000 feet");
        assertHas(AeroweatherParser.parseMetarString("ETAR 171225Z 24012KT 9999 FEW020 08/04 Q1012 WHT", true),
                "Mil-Code: </td><td>WHT</td>");
    }

    @Test
    public void metricWindOfTwoMetresPerSecondIsConverted() {
        // The static setting is changed for this test only and set back to 2 in finally, so the
        // tests that follow see that value.
        AeroweatherParser.metricFormat = 3;
        try {
            assertHas(AeroweatherParser.parseMetarString("EHAM 171225Z 02002MPS 9999 FEW020 08/04 Q1012", true), "2 MPS (~7 km/h)");
        } finally {
            AeroweatherParser.metricFormat = 2;
        }
    }

    @Test
    public void pressureIsReadFromTheAltimeterAfterTheAutomatedMarker() {
        // A3002 is 30.02 inHg, or 1016.6 hPa, which rounds to 1017; the AUTO marker before the
        // wind does not stop the altimeter from being found.
        assertEquals(1017, AeroweatherParser.parsePressureOnly("KXYZ 171253Z AUTO 36010KT 10SM CLR 03/M08 A3002"));
    }

    @Test
    public void flightRulesFollowCeilingAndVisibility() {
        assertEquals("VFR", AeroweatherParser.parseFlightRules(METAR_EU));
        assertEquals("VFR", AeroweatherParser.parseFlightRules(METAR_US));
        assertEquals("VFR", AeroweatherParser.parseFlightRules(TAF_EU));
        assertEquals("VFR", AeroweatherParser.parseFlightRules(TAF_US));
        // BKN015 gives MVFR; in the next two cases the IFR comes from the 1.5-mile visibility
        // despite OVC030, and the LIFR from the OVC004 ceiling despite 2000 m visibility.
        assertEquals("MVFR", AeroweatherParser.parseFlightRules("EHAM 171225Z 24012KT 9999 BKN015 08/04 Q1012"));
        assertEquals("IFR", AeroweatherParser.parseFlightRules("KJFK 171251Z 31015KT 1 1/2SM BR OVC030 03/M08 A3002"));
        assertEquals("LIFR", AeroweatherParser.parseFlightRules("EGLL 171220Z 24008KT 2000 BR OVC004 08/07 Q1012"));
    }
}
