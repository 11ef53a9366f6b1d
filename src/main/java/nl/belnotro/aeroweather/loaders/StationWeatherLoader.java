package nl.belnotro.aeroweather.loaders;

import java.util.ArrayList;

import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.entity.StationWeatherCollection;
import nl.belnotro.aeroweather.entity.Taf;
import nl.belnotro.aeroweather.listeners.LoadCompleteListener;
import nl.belnotro.aeroweather.utils.CommonFunctions;

/**
 * Loads reports from the weather server (the setting PreferenceLoader.getWeatherServer()): its
 * path /source1 gives the HTML page of many stations, /source2 the reports of one station ended
 * by "=".
 */
public class StationWeatherLoader {

    /** Told by StationWeatherCollection's page parsers what they found for each station. */
    public interface StationWeatherSearchListener {

        void onMetarNotFound(Station station);

        void onMetarFound(Station station, int statusCode);

        void onTafNotFound(Station station);

        void onTafFound(Taf taf);
    }

    /**
     * Fills the currentMetar (or, when the parameter is not for METARs, the taf) of each station
     * of the parameter: from the first source for all of them, then from the second for each
     * station that the first lacks ("--" when neither has it), and stores it as the station's
     * last weather. When the server does not answer, the stations keep what they had.
     */
    public static void load(final SearchParameter searchParameter, final LoadCompleteListener loadCompleteListener) {
        boolean isMetar = searchParameter.isMetar();
        String server = PreferenceLoader.getInstance().getWeatherServer();
        String type = isMetar ? "metar" : "taf";
        String page = CommonFunctions.getResponseFor(server + "/source1?type=" + type + "&stations=" + searchParameter.getStationCodes());
        if (page.length() == 0)
            return;
        final ArrayList<Station> notFound = new ArrayList<Station>();
        StationWeatherCollection collection = new StationWeatherCollection();
        collection.parseStationWeathers(page, new StationWeatherSearchListener() {
            @Override
            public void onMetarNotFound(Station station) {
                notFound.add(station);
            }

            @Override
            public void onMetarFound(Station station, int statusCode) {
                if (loadCompleteListener != null)
                    loadCompleteListener.onStationMetarLoaded(station);
            }

            @Override
            public void onTafNotFound(Station station) {
                notFound.add(station);
            }

            @Override
            public void onTafFound(Taf taf) {
                // The parser has put the TAF on its station already.
            }
        }, searchParameter);
        for (Station station : notFound) {
            String reports = CommonFunctions.getResponseFor(server + "/source2?type=" + type + "&station=" + station.Code);
            collection.parseStationWeathers(reports, station, isMetar, loadCompleteListener);
        }
        for (Station station : searchParameter.getStationList()) {
            StationWeather stationWeather = new StationWeather();
            stationWeather.StationCode = station.Code;
            if (isMetar) {
                stationWeather.MetarRawString = station.currentMetar.MetarRawString;
                stationWeather.metarRawStringPrevious = station.currentMetar.metarRawStringPrevious;
            } else {
                stationWeather.TafRawString = station.taf.rawString;
            }
            stationWeather.saveWeather();
        }
    }
}
