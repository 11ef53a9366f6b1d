package nl.belnotro.aeroweather.listeners;

import java.util.ArrayList;

import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.enums.Enums;
import nl.belnotro.aeroweather.utils.TaskType;

/**
 * Told by the loader tasks and the parsers how a load goes. A call may come from a background
 * thread: the listener posts to its UI thread itself.
 */
public interface LoadCompleteListener {

    void onMetarLoaded(Enums.WeatherSource source);

    void onMetarLoadedDemo(ArrayList<Station> stationList, Enums.WeatherSource source);

    /** The end of a MetarLoaderTask: its SearchParameter's station list, filled. */
    void onMetarLoadComplete(ArrayList<Station> stationList, TaskType taskType);

    void onTafLoadComplete(ArrayList<Station> stationList, TaskType taskType);

    void onStationFound(Station station);

    /** The station's METAR came in. */
    void onStationMetarLoaded(Station station);

    /** The station's TAF came in from the second source ("--" when it has none). */
    void onStationTafLoaded(Station station);

    /** The end of a TafLoaderTask (source SOURCE2: the second source was the last asked). */
    void onTafLoaded(Enums.WeatherSource source);
}
