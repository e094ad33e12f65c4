/*
 * Draws the weather home-screen widget and reacts to widget lifecycle events and custom
 * broadcasts. Weather data comes either as a WeatherSetModel in an ACTION_UPDATE_WEATHER broadcast
 * or from WeatherDataManager's cached model. updateWidget turns it into one full RemoteViews
 * update. Every other method does a partial update: it touches only the views it sets on all
 * widget instances, such as the background, the refresh spinner, the settings/logo button or the
 * tap action. Every click is a service PendingIntent to WeatherClientService with requestCode 0,
 * told apart only by its action. Lifecycle callbacks start or stop the periodic refresh in
 * PeriodicRefreshReceiver.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.DebugLog;
import com.brinedor.weather.widget.util.BitmapUtil;
import com.brinedor.weather.widget.util.WidgetUtils;
import com.brinedor.weather.widget.util.ColorUtil;
import com.brinedor.weather.widget.util.PrefsHelper;
import com.brinedor.weather.widget.util.DateUtil;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class WidgetProvider extends AppWidgetProvider {
    /**
     * Last background path read from preferences; only applyBackground writes it.
     */
    private String background;

    /**
     * Becomes true once updateWidget has a usable WeatherModel. While it is false, onUpdate fills
     * the widget from the cached model.
     */
    private boolean dataShown = false; //显示过真实数据?

    /**
     * Sends an implicit broadcast that carries only the action. Failures are printed and not
     * rethrown.
     */
    public static void sendAction(Context context, String action) {
        try {
            Intent intent = new Intent(action);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs first so the standard APPWIDGET_* broadcasts still reach onUpdate, onEnabled,
        // onDeleted and onDisabled. Those actions then fall to the default branch below.
        super.onReceive(context, intent);
        switch (intent.getAction()) {
            case "com.weather.widget.weatherapplication.CLICK_REFRESH": {//点击刷新按钮
                DebugLog.log("点击刷新按钮");
                showRefreshing(context);
                break;
            }
            case "com.weather.widget.weatherapplication.CLICK_SKIN": {//修改主题，桌面小部件背景跟着变
                applyBackground(context);
                break;
            }
            case "com.weather.widget.weatherapplication.INSTALLED_MAINAPP": {//激活主天气应用 点击桌面小部件操作
                DebugLog.log("激活天气主app");
                showSettingsButton(context);
                setWidgetTapActionUnguarded(context);
                break;
            }
            case "com.weather.widget.weatherapplication.REMOVE_MAINAPP": {//移除主天气应用 点击桌面小部件操作
                DebugLog.log("移除主天气app");
                showLogoButton(context);
                setWidgetTapAction(context);
                break;
            }
            case "com.weather.widget.weatherapplication.ACTION_UPDATE_WEATHER": {//更新天气预报 info
                // The model is read from the "INTENT_KEY_DATA" extra. A missing extra gives null,
                // which updateWidget ignores.
                WeatherSetModel weatherSetModel = intent.getParcelableExtra("INTENT_KEY_DATA");
                updateWidget(context, -1, weatherSetModel);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Blurs the stored background image and sets it on every instance, and does nothing when no
     * path is saved or it is empty. updateWidget calls it after each full update.
     */
    private void applyBackground(Context context) {
        background = PrefsHelper.getString(context, "KEY_LASTEST_WIDGET_BACKGROUND", null);
        if (background == null || background.equals("")) {
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);

        Bitmap src = BitmapUtil.loadBitmap(background);
        // Blur strength 2 is passed straight to BitmapUtil.blur.
        Bitmap blurred = BitmapUtil.blur(src,2);

        views.setImageViewBitmap(R.id.widget_background, blurred);
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // A partial update changes only the background, so the text, icons and click handlers
        // already on the widget stay as they are.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
    }

    /**
     * 小部件更新时调用
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        //激活定时刷新服务
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);

        if (!dataShown) {
            // A cached model lets the widget show data before any update broadcast arrives.
            WeatherSetModel model = WeatherDataManager.getInstance(context).getWeatherSetModel();
            if (model != null) {
                updateWidget(context, 0, model);
            }
        }
    }

    /**
     * 添加桌面小部件时调用
     * 只调用一次，不管建立多少个实例
     */
    @Override
    public void onEnabled(Context context) {
        // The system calls this once, when the first instance is added. onUpdate schedules
        // refreshes as well, so this covers the first-add case.
        super.onEnabled(context);
        DebugLog.log("添加桌面小部件");

        //激活定时刷新服务
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * 移除桌面小部件时调用
     */
    @Override
    public void onDisabled(Context context) {
        // Runs when the last instance goes away. The service is stopped and the alarm cancelled
        // before super.
        DebugLog.log("移除桌面小部件");

        //停止服务
        WeatherClientService.stop(context);

        //取消定时任务
        PeriodicRefreshReceiver.cancelPeriodicRefresh(context);

        super.onDisabled(context);
    }

    /**
     * Swaps the refresh icon for the progress view at once, triggers a fetch, and restores the
     * icon after a fixed 5 seconds, whether or not data has arrived.
     */
    private void showRefreshing(final Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        views.setViewVisibility(R.id.iv_refresh, View.INVISIBLE);
        views.setViewVisibility(R.id.progress, View.VISIBLE);

        //执行一次抓取天气数据的请求
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);

        // The restore builds its own RemoteViews and runs on the Timer's background thread.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {

                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                ComponentName componentName = new ComponentName(context, WidgetProvider.class);
                views.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
                views.setViewVisibility(R.id.progress, View.GONE);

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
            }
        };
        // 5000 ms after this call, the restore task shows iv_refresh and hides progress with GONE.
        timer.schedule(task, 5000);

        // This partial update shows the spinner now; the timer task reverses it later.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
    }

    /**
     * Stops early without changing the widget if the model, its WeatherModel or the app's
     * WeatherConfig is null. The n argument is not read.
     */
    public void updateWidget(Context context, int n, WeatherSetModel model) {
        if (model == null) return;
        WeatherModel weatherModel = model.getWeatherModel();
        if (weatherModel == null) return;
        // Set before the config check, so a null config still marks data as shown.
        dataShown = true;

        //配置参数
        WeatherConfig appConfig = App.getInstance().getWeatherConfig();
        if(appConfig == null) return;

        //小部件参数
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // Shows the weather content and hides loading_error, since real data is now available.
        views.setViewVisibility(R.id.icon_weather, View.VISIBLE);
        views.setViewVisibility(R.id.relativeLayout, View.VISIBLE);
        views.setViewVisibility(R.id.loading_error, View.GONE);

        views.setTextViewText(R.id.city, weatherModel.getCity());

        views.setTextViewText(R.id.weather_des, weatherModel.getWeatherDesc());

        //当前温度
        int size = context.getResources().getDimensionPixelSize(R.dimen.widget_sp);
        views.setImageViewResource(R.id.icon_weather, getWeatherIconRes(weatherModel.getWeatherIconID()));
        // A temperature unit of 0 selects the plain temperature getters, and any other value
        // selects the Fah getters. The (int) cast cuts the fraction toward zero, so 21.7 is shown
        // as "21°" and -3.8 as "-3°".
        if (appConfig.getTemperatureUnit() == 0) {
            views.setImageViewBitmap(R.id.temp, BitmapUtil.createTextBitmap(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTemp()), ColorUtil.getTextColor(), size, Color.WHITE));
        } else {
            views.setImageViewBitmap(R.id.temp, BitmapUtil.createTextBitmap(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTempFah()), ColorUtil.getTextColor(), size, Color.WHITE));
        }

        // All click handlers are rebound here, because the full update below replaces the widget's
        // earlier RemoteViews.
        bindButtons(context, views);

        //每日天气预报
        WeatherDailyModel dailyModel = model.getDailyModel();
        if (dailyModel != null && dailyModel.getWeathers() != null) {
            List<WeatherDailyModel.WeatherDailyInfo> forecastDays;


            // At most five days are used. With seven days, subList(0, 5) keeps days 0 to 4, which
            // gives the header plus four rows.
            if (dailyModel.getWeathers().size() > 5) {
                forecastDays = dailyModel.getWeathers().subList(0, 5);
            } else {
                forecastDays = dailyModel.getWeathers();
            }

            // Clears rows added by earlier updates so they do not build up.
            views.removeAllViews(R.id.linearLayout);

            for (int i = 0; i < forecastDays.size(); i++) {
                WeatherDailyModel.WeatherDailyInfo forecastDay = forecastDays.get(i);

                // Day 0 only fills the max/min text in the header. Each later day becomes one
                // R.layout.item row with temperature, weekday and icon.
                if (i == 0) {
                    if (appConfig.getTemperatureUnit() == 0) {
                        views.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°", (int) forecastDay.getTempMax(), (int) forecastDay.getTempMin()));
                    } else {
                        views.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°", (int) forecastDay.getTempMaxFah(), (int) forecastDay.getTempMinFah()));
                    }
                } else {
                    RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.item);
                    if (appConfig.getTemperatureUnit() == 0) {
                        v.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°", (int) forecastDay.getTempMax(), (int) forecastDay.getTempMin()));
                    } else {
                        v.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°", (int) forecastDay.getTempMaxFah(), (int) forecastDay.getTempMinFah()));
                    }
                    v.setTextViewText(R.id.item_week, DateUtil.getWeekDay(forecastDay.getDt()));
                    v.setImageViewResource(R.id.item_weather, getWeatherIconRes(forecastDay.getWeatherIconID()));
                    views.addView(R.id.linearLayout, v);
                }
            }
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // A full update replaces everything that was set before on every instance, background
        // included.
        appWidgetManager.updateAppWidget(componentName, views);
        // The stored background is applied again because the full update above replaced it.
        applyBackground(context);
    }

    /**
     * Maps the model's icon id to a drawable. Ids 6–7 share brokenclouds, 8–9 fog, 11–14 and 19
     * rain, 15, 17 and 18 snow, and 0 or any unlisted id gives clear.
     */
    public int getWeatherIconRes(int weatherIconId) {
        int resId = R.mipmap.clear;
        switch (weatherIconId) {
            case 1:
                resId = R.mipmap.nt_clear;
                break;

            case 2:
                resId = R.mipmap.fewclouds;
                break;

            case 3:
                resId = R.mipmap.nt_fewclouds;
                break;

            case 4:
                resId = R.mipmap.scatteredclouds;
                break;

            case 5:
                resId = R.mipmap.nt_scatteredclouds;
                break;

            case 6:
            case 7:
                resId = R.mipmap.brokenclouds;
                break;

            case 8:
            case 9:
                resId = R.mipmap.fog;
                break;

            case 10:
                resId = R.mipmap.hazy;
                break;

            case 11:
            case 12:
            case 13:
            case 14:
            case 19:
                resId = R.mipmap.rain;
                break;

            case 15:
            case 17:
            case 18:
                resId = R.mipmap.snow;
                break;

            case 16:
                resId = R.mipmap.tstorms;
                break;

            default:
                resId = R.mipmap.clear;
                break;
        }
        return resId;
    }

    public void launchMainApp(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Any failure to get or start the launch intent is caught and printed.
            Intent launchIntent = packageManager.getLaunchIntentForPackage(WidgetUtils.MAIN_APP_PACKAGE);
            launchIntent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used after the main app is removed: the button shows the logo, and tapping it sends
     * CLICK_WIDGET to the service.
     */
    public void showLogoButton(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        views.setImageViewResource(R.id.iv_setting, R.mipmap.weather_logo);
        try {
            views.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context, 0,
                    new Intent(context, WeatherClientService.class).setAction("com.weather.widget.weatherapplication.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
    }

    /**
     * Used after the main app is installed: the button shows the settings icon and sends
     * CLICK_SETTING.
     */
    public void showSettingsButton(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        views.setImageViewResource(R.id.iv_setting, R.mipmap.icon_settings);
        views.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context, 0,
                new Intent(context, WeatherClientService.class).setAction("com.weather.widget.weatherapplication.CLICK_SETTING"), PendingIntent.FLAG_UPDATE_CURRENT));
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
    }

    /**
     * Binds the whole content area to CLICK_WIDGET. Failures while building the PendingIntent are
     * caught and printed.
     */
    public void setWidgetTapAction(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        try {
            views.setOnClickPendingIntent(R.id.relativeLayout, PendingIntent.getService(context, 0,
                    new Intent(context, WeatherClientService.class).setAction("com.weather.widget.weatherapplication.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
    }

    /**
     * Same binding as setWidgetTapAction, except that exceptions are not caught.
     */
    public void setWidgetTapActionUnguarded(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        views.setOnClickPendingIntent(R.id.relativeLayout, PendingIntent.getService(context, 0,
                new Intent(context, WeatherClientService.class)
                        .setAction("com.weather.widget.weatherapplication.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
    }

    /**
     * Picks the logo or settings button by whether the main app is installed, matching
     * showLogoButton and showSettingsButton. It then binds the content area, skin and refresh
     * clicks. Each click has its own action, so each gets its own PendingIntent even though all
     * use requestCode 0.
     */
    private void bindButtons(Context context, RemoteViews views) {
        Intent intentClickWidget = new Intent(context, WeatherClientService.class).setAction("com.weather.widget.weatherapplication.CLICK_WIDGET");
        if (!WidgetUtils.isMainAppInstalled(context)) {
            views.setImageViewResource(R.id.iv_setting, R.mipmap.weather_logo);
            views.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context, 0, intentClickWidget, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            views.setImageViewResource(R.id.iv_setting, R.mipmap.icon_settings);
            views.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.weather.widget.weatherapplication.CLICK_SETTING"), PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // This reuses the same CLICK_WIDGET intent as the logo button, so both resolve to one
        // PendingIntent.
        views.setOnClickPendingIntent(R.id.relativeLayout, PendingIntent.getService(context, 0, intentClickWidget, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent intentClickSkin = new Intent(context, WeatherClientService.class).setAction("com.weather.widget.weatherapplication.CLICK_SKIN");
        views.setOnClickPendingIntent(R.id.iv_skin, PendingIntent.getService(context, 0, intentClickSkin, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent intentClickRefresh = new Intent(context, WeatherClientService.class).setAction("com.weather.widget.weatherapplication.CLICK_REFRESH");
        views.setOnClickPendingIntent(R.id.iv_refresh, PendingIntent.getService(context, 0, intentClickRefresh, PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
