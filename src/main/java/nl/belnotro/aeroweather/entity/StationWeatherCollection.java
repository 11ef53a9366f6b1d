/*
 * Turns downloaded weather text into METAR and TAF objects for a list of stations, attaches each
 * result to its Station, and reports progress through listeners. An HTML page goes through
 * parseStationWeathers(String, listener, SearchParameter): for METARs it first reads the page's
 * update time into updatedDate, then parseStationMetar stamps that time on every Metar it builds;
 * for TAFs it goes to parseStationTaf. Plain text with reports ended by "=" goes through
 * parseMetarForStation and parseTafForStation, either for one station or after the multi-station
 * overload picks each station's latest report. Only the HTML path adds results to the metars and
 * tafs lists, which grow across calls.
 */
package nl.belnotro.aeroweather.entity;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.belnotro.aeroweather.listeners.LoadCompleteListener;
import nl.belnotro.aeroweather.loaders.SearchParameter;
import nl.belnotro.aeroweather.loaders.StationWeatherLoader;

/**
 * Holds the parsed reports and the page time; none of the shown methods clear the lists, so
 * repeated parses keep appending.
 */
public class StationWeatherCollection {

    private static String LOG_TAG = "WeatherCollection : ";

    /**
     * Lazily created by getMetars(); may stay null until first read or be set back to null through
     * setMetars.
     */
    private ArrayList<Metar> metars;
    private ArrayList<Taf> tafs;

    /**
     * Set only from the METAR page header; stays null or keeps its previous value when the header
     * is absent or unparsable.
     */
    private Date updatedDate;

    /**
     * Creating the list on first access lets parseStationMetar add to it without a null check.
     */
    public ArrayList<Metar> getMetars() {
        if (this.metars == null)
            metars = new ArrayList<Metar>();
        return metars;
    }

    public void setMetars(ArrayList<Metar> metars) {
        this.metars = metars;
    }

    public ArrayList<Taf> getTafs() {
        if (this.tafs == null)
            tafs = new ArrayList<Taf>();
        return tafs;
    }

    public void setTafs(ArrayList<Taf> tafs) {
        this.tafs = tafs;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    /**
     * Unlike the getters, the counts never create the lists and report 0 while they are null.
     */
    public int getMetarcount() {
        return metars != null ? metars.size() : 0;
    }

    public int getTafcount() {
        return tafs != null ? tafs.size() : 0;
    }


    /**
     * The update time is parsed before the METARs because parseStationMetar copies updatedDate
     * into each Metar's LoadedTime.
     */
    public void parseStationWeathers(String weatherData, StationWeatherLoader.StationWeatherSearchListener stationWeatherSearchListener, SearchParameter searchParameter) {

        if (searchParameter.isMetar()) {

            // An empty result means the header was not found, so the previous updatedDate is kept.
            String dateStr = getUpdatedDate(weatherData);
            if (dateStr != null && !dateStr.equals("")) {
                // The page gives the time in UTC with an English month name, whatever the device's
                // locale and time zone. A failed parse leaves updatedDate unchanged.
                SimpleDateFormat formatter = new SimpleDateFormat("HHmm dd MMM yyyy", Locale.ENGLISH);
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    updatedDate = formatter.parse(dateStr);
                    Log.v(LOG_TAG, "updatedDate = " + updatedDate);
                } catch (ParseException e) {
                    // A parse failure is only printed; METAR parsing still continues with the old
                    // updatedDate.
                    e.printStackTrace();
                }
            }
            parseStationMetar(weatherData, stationWeatherSearchListener,searchParameter);
        } else {
            parseStationTaf(weatherData,stationWeatherSearchListener, searchParameter);
        }
    }

    /**
     * Takes the first text running from "</H2>" to the next "<BR>" on one line (no DOTALL, so "."
     * stops at line breaks), then strips the lead-in up to "METARs form ", the tail, HTML spaces,
     * parentheses and "UTC" to leave time, day, month and year for the formatter.
     */
    private String getUpdatedDate(String weatherData) {
        String utcStr ="";

        String regExValue = "</H2>.*?<BR>";
        Matcher matcher = Pattern.compile(regExValue).matcher(weatherData);
        if (matcher.find()) {
            utcStr = matcher.group();
            utcStr = utcStr.replaceAll(".*</H2>.*METARs form ", "");
            utcStr = utcStr.replaceAll("<BR>.*", "");
            // The numeric entity is dropped outright while "&nbsp;" becomes a space, so only the
            // latter separates fields.
            utcStr = utcStr.replaceAll("&#160;", "");
            utcStr = utcStr.replaceAll("&nbsp;", " ");
            utcStr = utcStr.replaceAll("[()]", "");
            utcStr = utcStr.replaceAll("UTC", "");
        }
        return utcStr;

    }

    /**
     * Searches only the data block, and for each station with a code collects every
     * "<code>CODE…</code><br/>" match; the lazy ".*?" ends each match at the first closing code
     * tag followed by a break. The first match becomes the current report and up to five later
     * ones become the previous reports.
     */
    public void parseStationMetar(String weatherData, StationWeatherLoader.StationWeatherSearchListener stationWeatherSearchListener, SearchParameter searchParameter) {
        long startTime = System.currentTimeMillis();
        String weatherString = getMetarString(weatherData);
        for (Station station : searchParameter.getStationList()) {
            if (station.Code != null && station.Code.length() != 0) {
                Metar metar = new Metar();
                String regExValue = "<code>" + station.Code + ".*?</code>(<br />|<br/>)";
                Matcher matcher = Pattern.compile(regExValue).matcher(weatherString);
                ArrayList<String> data = new ArrayList<>();
                while (matcher.find()) {
                    if (!matcher.group().equalsIgnoreCase(station.Code + "</b>(<br />|<br/>)"))
                        data.add(matcher.group());
                }
                String metarValue = "";
                if (data.size() > 0) {
                    // Removes "&nbsp;" and the code tags, turns break, strong and hr tags into
                    // newlines, and prefixes a newline before the report.
                    metarValue = data.get(0).replaceAll("&nbsp;", "").replaceAll("<code>|</code><br/>", "").replaceAll("<br/>", "\n").replaceAll("<strong/>", "\n").replaceAll("<hr/>", "\n").replaceAll("<hr.*/>", "\n");
                    metarValue = "\n" + metarValue;
                }
                Log.d("Value ","parseStationMetar: "+metarValue);
                try {
                    // Entries are joined with a blank line once the text is non-blank; k counts
                    // appended entries, so with eight matches entries 1 to 5 are added, k reaches
                    // 5 and the loop stops.
                    if (data.size() >= 2) {
                        // Keep at most five earlier reports
                        int k = 0;
                        for (String s : data.subList(1, data.size())) {
                            if (metar.metarRawStringPrevious.trim().length() > 0)
                                metar.metarRawStringPrevious += "\n\n";
                            metar.metarRawStringPrevious += s.replaceAll("<code>|</code><br/>", "");
                            k++;
                            if (k > 4)
                                break;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                Log.d("Value", "parseStationMetar: previous "+metar.metarRawStringPrevious);
                // A station with no match is still given a new Metar with no raw string, which
                // replaces currentMetar and is added to the list.
                if (data.size() <= 0) {
                    if (stationWeatherSearchListener != null)
                        stationWeatherSearchListener.onMetarNotFound(station);
                }

                if (metarValue != null && metarValue.trim().length() > 0)
                    metar.MetarRawString = metarValue;

                metar.LoadedTime = updatedDate;
                metar.RefreshedAfterLoad = true;
                station.currentMetar = metar;

                // onMetarFound fires only when the cleaned first match is non-blank, always with
                // code 200.
                if (stationWeatherSearchListener != null && metarValue.trim().length() > 0)
                    stationWeatherSearchListener.onMetarFound(station, 200);

                getMetars().add(metar);
            }
        }
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        // The elapsed milliseconds are truncated to whole seconds and reuse startTime, so 1800 ms
        // logs as 1 and any run under a second logs 0.
        startTime = TimeUnit.SECONDS.convert(duration, TimeUnit.MILLISECONDS);
        Log.d("Duration Calculation ", "parseStationMetar: source 1 " +startTime );
    }

    /**
     * Returns the block between the data markers, markers included; if they are missing or on
     * different lines, the whole page is searched instead.
     */
    private String getMetarString(String weatherData) {
        String metarStr = weatherData;
        String regExValue = "<!-- Data starts here -->.*?<!-- Data ends here -->";
        Matcher matcher = Pattern.compile(regExValue).matcher(metarStr);
        if (matcher.find()) {
            metarStr = matcher.group();
        }
        return metarStr;
    }

    /**
     * Unlike the METAR path, this searches the whole page; "[TAF ]*" is a character class matching
     * any run of T, A, F and spaces before the lazy scan to the station code.
     */
    public void parseStationTaf(String weatherData, StationWeatherLoader.StationWeatherSearchListener stationWeatherSearchListener, SearchParameter searchParameter) {
        long startTime = System.currentTimeMillis();
        String tafChecker = "";
            for (Station station : searchParameter.getStationList()) {
                if (station.Code != null && station.Code.length() != 0) {
                    String regExValue = "<code>[TAF ]*.*?" + station.Code + ".*?</code><br/>";
                    Matcher matcher = Pattern.compile(regExValue).matcher(weatherData);
                    ArrayList<String> data = new ArrayList<>();
                    while (matcher.find()) {
                        if (!matcher.group().equalsIgnoreCase(station.Code + "</b>(<br />|<br/>)"))
                            data.add(matcher.group());
                    }

                    // Deleting this station's matches means a later station's pattern, whose ".*?"
                    // can run across an earlier report on the same line, cannot pick up reports
                    // already assigned; only the local copy of weatherData changes.
                    weatherData = weatherData.replaceAll("<code>[TAF ]*.*?" + station.Code + ".*?</code><br/>", "");
                    String tafStr = "";
                    ArrayList<Taf> tafList = new ArrayList<>();
                    if (data.size() > 0) {
                        for (String tafString : data) {
                            Taf taf = new Taf();
                            // replaceFirst drops the first "TAF" anywhere in the match before tags
                            // are removed and breaks become newlines.
                            tafStr = tafString.replaceAll("&nbsp;", "").replaceFirst("TAF", "").replaceAll("<code>|</code><br/>", "").replaceAll("<br/>", "\n").replaceAll("<hr.*/>", "\n");

                            tafChecker += "\n" + tafStr;

                            if (tafStr != null && tafStr.trim().length() > 0)
                                taf.setRawString(tafStr);

                            tafList.add(taf);
                        }
                    }
                    if (data.size() <= 0) {
                        if (stationWeatherSearchListener != null)
                            stationWeatherSearchListener.onTafNotFound(station);
                    }
                    // Only the first TAF found is reported and stored; with no match station.taf
                    // keeps its earlier value, whereas the METAR path always replaces
                    // currentMetar.
                    if (stationWeatherSearchListener != null && tafList.size() > 0)
                        stationWeatherSearchListener.onTafFound(tafList.get(0));

                    if (tafList.size() > 0) {
                        station.taf = tafList.get(0);
                        getTafs().add(tafList.get(0));
                    }
                }
        }

        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        startTime = TimeUnit.SECONDS.convert(duration, TimeUnit.MILLISECONDS);
        Log.d("Duration Calculation", "parseStationTaf: source 1 "+ startTime);

    }

    /**
     * Splits the text on "=", the report terminator, and for each piece keeps the text between the
     * first and second occurrence of the station code, with the code put back in front. For "METAR
     * SBGR 051200Z 09005KT CAVOK" the split gives " 051200Z 09005KT CAVOK", stored as "SBGR
     * 051200Z 09005KT CAVOK". The last valid piece wins, "--" when none.
     */
    public void parseMetarForStation(String metars, Station station, LoadCompleteListener loadCompleteListener) {
        long startTime = System.currentTimeMillis();
        if (station != null && station.Code != null && station.Code.length() > 0) {
            Metar metar = new Metar();
            String[] items = metars.split("=");
            ArrayList<String> metarList = new ArrayList<>();
            for (String metar_item : items) {
                try {
                    // Pieces holding the database's not-found message are skipped; a piece without
                    // the code throws on index 1, is caught and skipped too.
                    if (metar_item.trim().length() > 0 && !metar_item.contains("localizada na base de dados da REDEMET")) {
                        String metarString = metar_item.split(station.Code)[1];
                        metarString = station.Code + " " + metarString.trim();
                        String stringWeather= standardizeWeatherData(metarString);
                        if(stringWeather.trim().length()>0){
                            metarString =stringWeather.trim();
                        }
                        metarList.add(metarString);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            Log.e(LOG_TAG, "StationWeatherCollection.parseTafForStation : No. of METAR matches from second source : " + metarList.size());

            // "--" marks a station with no usable report, so the raw string set below is never
            // blank.
            String metarStr = metarList.size() > 0 ? "\n" + metarList.get(metarList.size() - 1) : "--";

            Log.v(LOG_TAG, "METAR for " + station.Code + " : " + metarStr);

            if (metarStr != null && metarStr.trim().length() > 0)
                metar.MetarRawString = metarStr;

            // This path sets neither LoadedTime nor adds the Metar to the metars list.
            metar.RefreshedAfterLoad = true;
            station.currentMetar = metar;
        }
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        startTime = TimeUnit.SECONDS.convert(duration, TimeUnit.MILLISECONDS);
        Log.d("Duration Calculation ","parseMetarForStation: source 2  "+startTime);
    }

    /**
     * Same splitting as parseMetarForStation; the last TAF becomes station.taf, or a placeholder
     * with raw string "--" when none parse, and onStationTafLoaded is then called for every valid
     * station, found or not.
     */
    public void parseTafForStation(String tafs, Station station, LoadCompleteListener stationWeatherLoadListener) {
        long startTime = System.currentTimeMillis();
        Log.e(LOG_TAG,tafs);
        if (station != null && station.Code != null && station.Code.length() > 0) {
            String[] items = tafs.split("=");
            ArrayList<String> tafList = new ArrayList<>();
            for (String taf_item : items) {
                try {
                    if (taf_item.trim().length() > 0 && !taf_item.contains("localizada na base de dados da REDEMET")) {
                        String tafString = taf_item.split(station.Code)[1];
                        tafString = station.Code + " " + tafString.trim();
                        String stringTaf= standardizeWeatherData(tafString);
                        if(stringTaf.trim().length()>0){
                            tafString =stringTaf.trim();
                        }
                        tafList.add(tafString);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            Log.e(LOG_TAG, "StationWeatherCollection.parseTafForStation : No. of TAF matches from second source : " + tafList.size());

            ArrayList<Taf> tafL = new ArrayList<>();
            String tafStr = "";
            if (tafList.size() > 0) {
                for (String tafString : tafList) {
                    Taf taf = new Taf();
                    tafStr += "\n" + tafString;

                    if (tafString != null && tafString.trim().length() > 0)
                        taf.setRawString(tafString);

                    tafL.add(taf);
                }
            }

            Log.v(LOG_TAG, "TAF for " + station.Code + " : " + tafStr);

            if (tafL.size() > 0) {
                Log.e(LOG_TAG, "Number of taf for " + station.Code + " == " + tafL.size());
                station.taf = tafL.get(tafL.size() - 1);
            } else {
                Taf taf = new Taf();
                taf.setRawString("--");
                station.taf = taf;
            }

            if (stationWeatherLoadListener != null)
                stationWeatherLoadListener.onStationTafLoaded(station);
        }
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        startTime = TimeUnit.SECONDS.convert(duration, TimeUnit.MILLISECONDS);
        Log.d("Duration Calculation ","parseMetarForStation: source 2  "+startTime);
    }

    /**
     * Chooses the METAR or TAF parser for a single station's text.
     */
    public void parseStationWeathers(String weatherData, Station station, boolean isMetar, LoadCompleteListener stationWeatherLoadListener) {
        if (isMetar)
            parseMetarForStation(weatherData, station, stationWeatherLoadListener);
        else
            parseTafForStation(weatherData, station, stationWeatherLoadListener);
    }

    /**
     * For text covering many stations, each station's reports are found by "CODE ddddddZ…=" for
     * METARs (the six digits being the day-and-time group) or "TAF CODE…=" for TAFs. The last
     * match, with "<br />" removed, is passed to the per-station parser. With no match the empty
     * string splits to one blank piece, which is skipped, so the station ends up with "--".
     */
    public void parseStationWeathers(String weatherData, SearchParameter searchParameter, LoadCompleteListener stationWeatherLoadListener) {
        ArrayList<Station> stations = searchParameter.getStationList();
        if (stations == null || stations.size() <= 0)
            return;

        for (Station station : stations) {
            if (station.Code != null && station.Code.length() != 0) {
                Pattern pattern = null;
                if (searchParameter.isMetar())
                    pattern = Pattern.compile(station.Code + " \\d{6}Z.*?=");
                else
                    pattern = Pattern.compile("TAF " + station.Code + ".*?=");

                Matcher matcher = pattern.matcher(weatherData);

                ArrayList<String> data = new ArrayList<>();
                while (matcher.find()) {
                    if (!matcher.group().equalsIgnoreCase(station.Code + "</b><br />"))
                        data.add(matcher.group());
                }

                String weatherStr = "";
                if (data.size() > 0)
                    weatherStr = data.get(data.size() - 1).replaceAll("<br />", "");
                if (searchParameter.isMetar())
                    parseMetarForStation(weatherStr, station, stationWeatherLoadListener);
                else
                    parseTafForStation(weatherStr, station, stationWeatherLoadListener);
            }
        }


    }


    // Rebuilds the report with single spaces around each BECMG group
    private String standardizeWeatherData(String metarString) {
        String metar= metarString;
        int indexOfbecouse;
        try{
            String findValue="";
            // Each pass moves the text before the next BECMG, trimmed, into findValue and keeps
            // what follows, so the loop ends once no BECMG remains; "SBGR 1200 BECMG  0512/0514"
            // becomes "SBGR 1200 BECMG 0512/0514". A leading BECMG leaves a leading space that
            // callers trim.
            while(metar.contains("BECMG")){
                indexOfbecouse= metar.indexOf("BECMG");
                findValue+=metar.substring(0,indexOfbecouse).trim()+" BECMG ";
                metar=metar.substring(indexOfbecouse+5);
                metar=metar.trim();

            }
            // The text after the last BECMG is appended unchanged apart from the trim.
            metar=findValue+metar;

        }catch (Exception e){
            e.printStackTrace();
        }
        return metar;
    }
}
