/*
 * Keeps widget weather data fresh on a repeating alarm. schedulePeriodicRefresh asks
 * WeatherClientService for data right away, then arms an inexact alarm that repeats every 30
 * minutes. cancelPeriodicRefresh builds a matching PendingIntent and clears it. Both methods build
 * the same service Intent with requestCode 0, and that match is what lets the cancel find the
 * alarm. onReceive forwards ACTION_PERIODIC_ALARM broadcasts as a data request, but only while the
 * widget is enabled and WidgetUtils allows refreshing.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.util.WidgetUtils;
import com.brinedor.weather.widget.WidgetSettings;
import com.brinedor.weather.widget.service.WeatherClientService;

/**
 * 定时刷新天气
 */
public class PeriodicRefreshReceiver extends BroadcastReceiver {
    public static final String ACTION_PERIODIC_ALARM = "com.weather.widget.weatherapplication.receiver.action.widget.PERIODIC_ALARM";

    public static final int ONE_SECOND_MS = 1000;
    /**
     * 60,000 ms; ONE_HOUR_MS below is 3,600,000 ms.
     */
    public static final int ONE_MINUTE_MS = ONE_SECOND_MS * 60;
    public static final int ONE_HOUR_MS = ONE_MINUTE_MS * 60;
    public static final long ALARM_DELAY_MS = ONE_SECOND_MS * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The settings gates are checked first, so no request goes out while the widget is
        // disabled, whatever the intent holds.
        if (!WidgetSettings.isWidgetEnabled() || !WidgetUtils.canRefreshWeather(context)) {
            return;
        }

        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        switch (action) {
            case ACTION_PERIODIC_ALARM: {
                WeatherClientService.startAction(context, "com.weather.widget.weatherapplicationservice.REQUEST_WEATHER_DAT");
                break;
            }
            default:
                break;
        }
    }

    /**
     * Safe to call repeatedly: each call cancels the earlier alarm before arming a new one, so
     * alarms do not stack. Each call still triggers one immediate fetch.
     */
    public static void schedulePeriodicRefresh(Context context) {
        if (!WidgetSettings.isWidgetEnabled()) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // Fetches now instead of waiting for the first alarm, which fires only after half an hour.
        WeatherClientService.startAction(context, "com.weather.widget.weatherapplicationservice.REQUEST_WEATHER_DAT");

        Intent intent = new Intent(context, WeatherClientService.class)
                .setAction(ACTION_PERIODIC_ALARM);

        // The alarm targets WeatherClientService directly as a service PendingIntent, so its ticks
        // reach that service rather than this receiver.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancelling first clears an alarm that a previous schedule call armed with the same
        // intent.
        alarmManager.cancel(pendingIntent);

        // 每半小时刷新一次
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + ONE_HOUR_MS / 2, ONE_HOUR_MS / 2, pendingIntent);
    }

    /**
     * The component, action and requestCode 0 must match schedulePeriodicRefresh, or the existing
     * alarm would not be found.
     */
    public static void cancelPeriodicRefresh(Context context) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, WeatherClientService.class)
                .setAction(ACTION_PERIODIC_ALARM);

        // FLAG_CANCEL_CURRENT drops the existing PendingIntent before AlarmManager is told to
        // cancel by the new one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        alarmManager.cancel(pendingIntent);
    }
}
