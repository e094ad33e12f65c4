/*
 * Carries the main app's temperature-unit choice beside the weather as a Serializable Intent
 * extra; it cannot change once built.
 */
package com.brinedor.weather.ipc.data;

import java.io.Serializable;

public class WeatherConfig implements Serializable {
    private final int temperatureUnit;

    /** @param temperatureUnit 0 = °C, else °F */
    public WeatherConfig(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }
}
