/*
 * Carries the forecast list as one Serializable value with days in °C, and converts to °F on
 * demand; toFahrenheit is shared with WeatherModel, so both use one formula.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;
import java.util.List;

/** The daily forecast, today first; temperatures in °C. */
public class WeatherDailyModel implements Serializable {
    /**
     * Stored as given, not copied; the list's own class must be Serializable too, or writing the
     * model fails.
     */
    private final List<WeatherDailyInfo> weathers;

    public WeatherDailyModel(List<WeatherDailyInfo> weathers) {
        this.weathers = weathers;
    }

    public List<WeatherDailyInfo> getWeathers() {
        return weathers;
    }

    /**
     * Package-private so WeatherModel can reuse it. For example, 21 gives 21 * 9 / 5 + 32 = 69.8
     * and 12 gives 53.6; celsius * 9 is a double, so the division is never integer division.
     */
    static double toFahrenheit(double celsius) {
        return celsius * 9 / 5 + 32;
    }

    public static class WeatherDailyInfo implements Serializable {
        /**
         * Unix seconds, the unit DateUtil.getWeekDay expects.
         */
        private final long dt;
        private final int weatherIconID;
        private final double tempMax;
        private final double tempMin;

        public WeatherDailyInfo(long dt, int weatherIconID, double tempMax, double tempMin) {
            this.dt = dt;
            this.weatherIconID = weatherIconID;
            this.tempMax = tempMax;
            this.tempMin = tempMin;
        }

        public long getDt() {
            return dt;
        }

        public int getWeatherIconID() {
            return weatherIconID;
        }

        public double getTempMax() {
            return tempMax;
        }

        public double getTempMin() {
            return tempMin;
        }

        public double getTempMaxFah() {
            return toFahrenheit(tempMax);
        }

        public double getTempMinFah() {
            return toFahrenheit(tempMin);
        }
    }
}
