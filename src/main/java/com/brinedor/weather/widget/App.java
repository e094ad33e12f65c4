/*
 * Exposes the running Application statically and holds the main app's latest WeatherConfig in
 * memory; getInstance is null before onCreate.
 */
package com.brinedor.weather.widget;

import android.app.Application;

import com.brinedor.weather.ipc.data.WeatherConfig;

public class App extends Application {
    private static App instance;

    /**
     * Null until an answer carrying a config arrives.
     */
    private WeatherConfig weatherConfig;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public WeatherConfig getWeatherConfig() {
        return weatherConfig;
    }

    public void setWeatherConfig(WeatherConfig weatherConfig) {
        this.weatherConfig = weatherConfig;
    }
}
