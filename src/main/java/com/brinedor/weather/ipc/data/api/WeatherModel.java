/*
 * Immutable snapshot of one city's current weather, serialized inside WeatherSetModel; the
 * Fahrenheit value is worked out on each call from the stored Celsius value.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;

/** The current weather of a city; temperatures in °C. */
public class WeatherModel implements Serializable {
    private final String city;
    private final String weatherDesc;
    private final int weatherIconID;
    private final double currentTemp;

    public WeatherModel(String city, String weatherDesc, int weatherIconID, double currentTemp) {
        this.city = city;
        this.weatherDesc = weatherDesc;
        this.weatherIconID = weatherIconID;
        this.currentTemp = currentTemp;
    }

    public String getCity() {
        return city;
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public int getWeatherIconID() {
        return weatherIconID;
    }

    public double getCurrentTemp() {
        return currentTemp;
    }

    public double getCurrentTempFah() {
        // For example, -3 gives -3 * 9 / 5 + 32 = 26.6.
        return WeatherDailyModel.toFahrenheit(currentTemp);
    }
}
