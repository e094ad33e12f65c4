package com.brinedor.temperature.weather;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the main weather app, another program, not rebuilt here. Asked for weather, it answers the widget
 * with the weather in stubs/weather.json.
 */
public class MainApp {
    public static final String PACKAGE = "com.brinedor.temperature.weather";

    /**
     * Unlike the service the widget reaches through startService on this package, this is a plain
     * static method that Host.run calls, answering at once with fixed weather read from
     * stubs/weather.json.
     */
    public static void onStartCommand(Context context, Intent intent) throws Exception {
        if (!"com.weather.widget.weatherapplicationservice.REQUEST_WEATHER_DAT".equals(intent.getAction())) {
            return;
        }
        JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/weather.json")), "UTF-8"));
        List<WeatherDailyModel.WeatherDailyInfo> days = new ArrayList<>();
        JSONArray array = json.getJSONArray("days");
        for (int i = 0; i < array.length(); i++) {
            JSONObject day = array.getJSONObject(i);
            days.add(new WeatherDailyModel.WeatherDailyInfo(day.getLong("dt"), day.getInt("icon"),
                    day.getDouble("max"), day.getDouble("min")));
        }
        WeatherModel current = new WeatherModel(json.getString("city"), json.getString("description"),
                json.getInt("icon"), json.getDouble("temp"));
        Intent answer = new Intent("com.weather.widget.weatherapplication.ACTION_UPDATE_WEATHER")
                .setComponent(new ComponentName("com.brinedor.weather.widget",
                        "com.brinedor.weather.widget.service.WeatherClientService"))
                .putExtra("INTENT_KEY_DATA", new WeatherSetModel(current, new WeatherDailyModel(days)))
                .putExtra("INTENT_KEY_CONFIG", new WeatherConfig(json.getInt("unit")))
                .putExtra("KEY_LASTEST_WIDGET_BACKGROUND", json.optString("background", null));
        context.startService(answer);
    }
}
