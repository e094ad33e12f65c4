/*
 * Keeps the last WeatherSetModel in a process-wide singleton, in memory only: WeatherClientService
 * stores each main-app answer here and readers fetch it back.
 */
package com.brinedor.weather;

import android.content.Context;

import com.brinedor.weather.ipc.data.WeatherSetModel;

/** Holds the last weather the main app handed over, in memory. */
public class WeatherDataManager {
    private static WeatherDataManager instance;

    private WeatherSetModel weatherSetModel;

    /**
     * Built lazily; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized WeatherDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherDataManager();
        }
        return instance;
    }

    public WeatherSetModel getWeatherSetModel() {
        return weatherSetModel;
    }

    public void setWeatherSetModel(WeatherSetModel weatherSetModel) {
        this.weatherSetModel = weatherSetModel;
    }
}
