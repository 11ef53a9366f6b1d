package nl.belnotro.android.notams.loaders;

import android.os.AsyncTask;

import nl.belnotro.aeroweather.enums.Enums;
import nl.belnotro.aeroweather.listeners.LoadCompleteListener;
import nl.belnotro.aeroweather.loaders.SearchParameter;
import nl.belnotro.aeroweather.loaders.StationWeatherLoader;
import nl.belnotro.aeroweather.utils.TaskType;

/**
 * Refreshes the TAFs of the parameter's stations from the weather server (executed with
 * REFRESH_WEATHER_TASK); the listener hears of each TAF of the second source through
 * onStationTafLoaded and of the end through onTafLoaded(SOURCE2).
 */
public class TafLoaderTask extends AsyncTask<TaskType, Void, Void> {

    private final SearchParameter searchParameter;
    private LoadCompleteListener loadCompleteListener;

    public TafLoaderTask(SearchParameter searchParameter) {
        this.searchParameter = searchParameter;
    }

    public void setLoadCompleteListener(LoadCompleteListener loadCompleteListener) {
        this.loadCompleteListener = loadCompleteListener;
    }

    @Override
    protected Void doInBackground(TaskType... taskTypes) {
        StationWeatherLoader.load(searchParameter, loadCompleteListener);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (loadCompleteListener != null)
            loadCompleteListener.onTafLoaded(Enums.WeatherSource.SOURCE2);
    }
}
