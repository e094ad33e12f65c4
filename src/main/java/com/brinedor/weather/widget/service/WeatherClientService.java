/*
 * Routes every widget action through one started service. A data request goes on to the main app,
 * whose answer is stored in WeatherDataManager, App and preferences. The answer is then
 * rebroadcast, like the refresh, skin and alarm actions, for the widget to draw, and taps launch
 * the main app or its store page. While alive, the service also listens for screen on and off.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.DebugLog;
import com.brinedor.weather.widget.util.PrefsHelper;
import com.brinedor.weather.widget.util.WidgetUtils;

/** The hub: every PendingIntent of the widget starts it, and so does the main app's answer. */
public class WeatherClientService extends Service {
    /**
     * Screen on and off are delivered only to receivers registered in code, so these events arrive
     * only while this service lives.
     */
    private final ScreenListenerReceiver screenListenerReceiver = new ScreenListenerReceiver();

    public static void startAction(Context context, String action) {
        context.startService(new Intent(context, WeatherClientService.class).setAction(action));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, WeatherClientService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenListenerReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenListenerReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent; that, and an intent without an action, does
        // nothing.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return START_STICKY;
        }
        switch (action) {
            case "com.weather.widget.weatherapplicationservice.REQUEST_WEATHER_DAT": {//向天气主app请求数据
                try {
                    // Forwards the same action to the main app's package, whose reply arrives
                    // later as ACTION_UPDATE_WEATHER; any exception from the start is only logged.
                    startService(new Intent(action).setPackage(WidgetUtils.MAIN_APP_PACKAGE));
                } catch (Exception e) {
                    DebugLog.log("天气主app不可用");
                }
                break;
            }
            case "com.weather.widget.weatherapplication.ACTION_UPDATE_WEATHER": {//天气主app的回复
                // All three values are stored before the rebroadcast, so the widget reads the new
                // weather and config when it draws; a missing extra stores null.
                WeatherSetModel model = intent.getParcelableExtra("INTENT_KEY_DATA");
                WeatherDataManager.getInstance(this).setWeatherSetModel(model);
                App.getInstance().setWeatherConfig((WeatherConfig) intent.getSerializableExtra("INTENT_KEY_CONFIG"));
                // A null background removes the stored key, since SharedPreferences treats a null
                // string as a removal.
                PrefsHelper.putString(this, "KEY_LASTEST_WIDGET_BACKGROUND", intent.getStringExtra("KEY_LASTEST_WIDGET_BACKGROUND"));
                //保存后与下面的动作一样转发给WidgetProvider
            }
            case "com.weather.widget.weatherapplication.CLICK_REFRESH":
            case "com.weather.widget.weatherapplication.CLICK_SKIN":
            case PeriodicRefreshReceiver.ACTION_PERIODIC_ALARM: {
                // Copies the action and extras but clears the component naming this service, so
                // the broadcast reaches receivers registered for the action instead of being
                // addressed to a service class.
                sendBroadcast(new Intent(intent).setComponent(null));
                break;
            }
            case "com.weather.widget.weatherapplication.CLICK_SETTING":
            case "com.weather.widget.weatherapplication.CLICK_WIDGET": {
                // The settings action launches the main app even when it is missing; only
                // CLICK_WIDGET without the main app opens the store page.
                if (WidgetUtils.isMainAppInstalled(this)
                        || action.equals("com.weather.widget.weatherapplication.CLICK_SETTING")) {
                    new WidgetProvider().launchMainApp(this);
                } else {//主app未安装: 打开应用商店
                    // NEW_TASK is required when an activity is started from a service rather than
                    // from an activity.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + WidgetUtils.MAIN_APP_PACKAGE))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            }
            default:
                break;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
