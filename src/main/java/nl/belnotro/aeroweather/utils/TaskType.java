package nl.belnotro.aeroweather.utils;

/**
 * What a MetarLoaderTask does: refresh the reports of the given stations from the weather server,
 * load the stations around the device with their reports, or show a group's stored reports.
 */
public enum TaskType {
    REFRESH_WEATHER_TASK,
    LOAD_NEARBY_WEATHER_TASK,
    LOAD_WEATHER_TASK
}
