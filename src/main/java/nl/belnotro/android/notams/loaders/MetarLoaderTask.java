package nl.belnotro.android.notams.loaders;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.stream.Collectors;

import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.NearbyGroup;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.listeners.LoadCompleteListener;
import nl.belnotro.aeroweather.loaders.SearchParameter;
import nl.belnotro.aeroweather.loaders.StationWeatherLoader;
import nl.belnotro.aeroweather.utils.MyLocation;
import nl.belnotro.aeroweather.utils.TaskType;

/**
 * Loads the station list of a screen, by the TaskType it is executed with:
 * REFRESH_WEATHER_TASK the METARs of the parameter's stations from the weather server;
 * LOAD_NEARBY_WEATHER_TASK the stations around the device (NearbyGroup) with their METARs and
 * TAFs from the server; LOAD_WEATHER_TASK the group's stations with their stored reports, without
 * the network. The stations end up in the parameter's own list, which goes to the listener's
 * onMetarLoadComplete.
 */
public class MetarLoaderTask extends AsyncTask<TaskType, Void, ArrayList<Station>> {

    private final SearchParameter searchParameter;
    private final Context context;
    private Group group;
    private TaskType taskType;
    private LoadCompleteListener loadCompleteListener;

    public MetarLoaderTask(SearchParameter searchParameter, Context context) {
        this.searchParameter = searchParameter;
        this.context = context;
    }

    /**
     * The stations around the device's position, which MyLocation has found; NearbyGroup reads
     * the same position. isOnStartup tells a search made when a position comes in while loading at
     * start is on; the task loads the same either way.
     */
    public MetarLoaderTask(SearchParameter searchParameter, MyLocation myLocation, boolean isOnStartup, Context context) {
        this(searchParameter, context);
    }

    public MetarLoaderTask(SearchParameter searchParameter, MyLocation myLocation, Context context) {
        this(searchParameter, myLocation, false, context);
    }

    public MetarLoaderTask(SearchParameter searchParameter, Group group, Context context) {
        this(searchParameter, context);
        this.group = group;
    }

    public void setLoadCompleteListener(LoadCompleteListener loadCompleteListener) {
        this.loadCompleteListener = loadCompleteListener;
    }

    @Override
    protected ArrayList<Station> doInBackground(TaskType... taskTypes) {
        taskType = taskTypes[0];
        if (taskType == TaskType.LOAD_WEATHER_TASK)
            return group.getStations(null);
        if (taskType == TaskType.REFRESH_WEATHER_TASK) {
            StationWeatherLoader.load(searchParameter, loadCompleteListener);
            return searchParameter.getStationList();
        }
        ArrayList<Station> stations = new NearbyGroup(context).getStations(null);
        String codes = stations.stream().map(station -> station.Code).collect(Collectors.joining(","));
        StationWeatherLoader.load(new SearchParameter(codes, stations, true), loadCompleteListener);
        StationWeatherLoader.load(new SearchParameter(codes, stations, false), loadCompleteListener);
        return stations;
    }

    /** On the UI thread, so that a list an adapter shows changes there. */
    @Override
    protected void onPostExecute(ArrayList<Station> stations) {
        ArrayList<Station> stationList = searchParameter.getStationList();
        if (stations != stationList) {
            stationList.clear();
            stationList.addAll(stations);
        }
        if (loadCompleteListener != null)
            loadCompleteListener.onMetarLoadComplete(stationList, taskType);
    }
}
