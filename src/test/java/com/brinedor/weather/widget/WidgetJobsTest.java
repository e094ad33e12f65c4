/*
 * Robolectric tests that drive the widget end to end. A widget is placed through the shadow
 * AppWidgetManager, and actions are started at WeatherClientService or broadcast. Host.run then
 * delivers started services and looper work until nothing is left, so the asserts see the final
 * views. MainApp answers with the weather in stubs/weather.json, which is where Lisbon comes from,
 * while answer() sends Oslo directly.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.temperature.weather.MainApp;
import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.launcher.Host;
import com.brinedor.weather.widget.receiver.InstallationReceiver;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Host host = new Host();
    private int id;

    /**
     * WeatherDataManager is a static singleton that can outlive one test, so each test starts with
     * no kept weather.
     */
    @Before
    public void forgetWeather() {
        WeatherDataManager.getInstance(app).setWeatherSetModel(null);
    }

    private WeatherSetModel keptWeather() {
        return WeatherDataManager.getInstance(app).getWeatherSetModel();
    }

    private void place() throws Exception {
        // Creating the widget runs the provider's first update; host.run then delivers any
        // services started meanwhile.
        id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.weather_widget);
        host.run();
    }

    private View widget() {
        // Fetched anew on every call because a full update may rebuild the whole view tree, so
        // views held from before go stale.
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    /** The main app's answer, started at the service. */
    private void answer(WeatherConfig config, int days) throws Exception {
        List<WeatherDailyModel.WeatherDailyInfo> daily = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            // Day i has max 21 - i and min 12 - i, with dt one day apart: day 0 gives 21/12 and
            // day 1 gives 20/11.
            daily.add(new WeatherDailyModel.WeatherDailyInfo(1797465600L + i * 86400, 2, 21 - i, 12 - i));
        }
        // Uses the same action and extra keys as MainApp's reply, but with Oslo weather and a
        // chosen config.
        app.startService(new Intent(app, WeatherClientService.class)
                .setAction("com.weather.widget.weatherapplication.ACTION_UPDATE_WEATHER")
                .putExtra("INTENT_KEY_DATA", new WeatherSetModel(new WeatherModel("Oslo", "Snow", 15, -3), new WeatherDailyModel(daily)))
                .putExtra("INTENT_KEY_CONFIG", config).putExtra("KEY_LASTEST_WIDGET_BACKGROUND", "stubs/background.png"));
        host.run();
    }

    private void packageBroadcast(String action) throws Exception {
        // setClass sends it straight to InstallationReceiver; the package: URI carries the package
        // name as system package broadcasts do.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + MainApp.PACKAGE)).setClass(app, InstallationReceiver.class));
        host.run();
    }

    private void tap(int id) throws Exception {
        // performClick sends the pending intent the widget set on that view, which starts
        // WeatherClientService; host.run then delivers it.
        widget().findViewById(id).performClick();
        host.run();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Object background() {
        return ((ImageView) widget().findViewById(R.id.widget_background)).getDrawable();
    }

    private int iconOf(int id) {
        return shadowOf(((ImageView) widget().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void placingTheWidgetSchedulesTheAlarmAndShowsTheMainAppsWeather() throws Exception {
        host.installMainApp();
        place();
        assertEquals(30 * 60 * 1000, shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().getIntervalMs());
        // Placing the widget requests weather, and the installed main app answers with Lisbon.
        assertEquals("Lisbon", text(widget(), R.id.city));
        assertEquals(View.GONE, widget().findViewById(R.id.loading_error).getVisibility());
    }

    @Test
    public void weatherIsShownInCelsiusOrFahrenheitWithAtMostFourMoreDays_butNotWithoutConfig() throws Exception {
        place();
        // Without a config, the widget shows the loading error and an empty city, even though the
        // weather itself was stored.
        answer(null, 3);
        assertEquals(View.VISIBLE, widget().findViewById(R.id.loading_error).getVisibility());
        assertEquals("", text(widget(), R.id.city));

        answer(new WeatherConfig(0), 6);
        assertEquals("Oslo", text(widget(), R.id.city));
        assertEquals("Snow", text(widget(), R.id.weather_des));
        assertEquals("21°/12°", text(widget(), R.id.max_min));
        ViewGroup days = widget().findViewById(R.id.linearLayout);
        // Forecast rows skip today and stop at four: 6 days give 4 rows here, and 2 days give 1
        // below.
        assertEquals(4, days.getChildCount());
        assertEquals("20°/11°", text(days.getChildAt(0), R.id.item_temp));
        assertEquals("Fri", text(days.getChildAt(0), R.id.item_week));

        answer(new WeatherConfig(1), 2);
        // 21 °C is 69.8 °F and 12 °C is 53.6, shown as 69°/53°, so the fraction is dropped, not
        // rounded; day 1 gives 68 and 51.8, shown as 68°/51°.
        assertEquals("69°/53°", text(widget(), R.id.max_min));
        days = widget().findViewById(R.id.linearLayout);
        assertEquals(1, days.getChildCount());
        assertEquals("68°/51°", text(days.getChildAt(0), R.id.item_temp));
    }

    @Test
    public void skinSetsTheKeptBackgroundOnlyWhenOneIsKept_andWeatherKeepsIt() throws Exception {
        place();
        WeatherClientService.startAction(app, "com.weather.widget.weatherapplication.CLICK_SKIN");
        host.run();
        // With no background kept, skin leaves the image empty.
        assertNull(background());

        PrefsHelper.putString(app, "KEY_LASTEST_WIDGET_BACKGROUND", "stubs/background.png");
        WeatherClientService.startAction(app, "com.weather.widget.weatherapplication.CLICK_SKIN");
        host.run();
        assertNotNull(background());
        answer(new WeatherConfig(0), 2);
        // The answer also carries a background, so the image survives the redraw.
        assertNotNull(background());
    }

    @Test
    public void installingTheMainAppShowsSettingsAndLaunchesIt() throws Exception {
        place();
        // The main app is installed after placing, so only the package-added broadcast tells the
        // widget; the asserts expect the setting icon, the main app's launch and its weather.
        host.installMainApp();
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED);
        assertEquals(R.mipmap.icon_settings, iconOf(R.id.iv_setting));
        assertEquals(MainApp.PACKAGE, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("Lisbon", text(widget(), R.id.city));
    }

    @Test
    public void settingsTapLaunchesTheMainApp_withItRemovedTheLogoTapOpensItsStorePage() throws Exception {
        host.installMainApp();
        place();
        tap(R.id.iv_setting);
        assertEquals(MainApp.PACKAGE, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // Both steps are needed: the receiver reacts to the broadcast, while WidgetUtils asks the
        // package manager.
        shadowOf(app.getPackageManager()).removePackage(MainApp.PACKAGE);
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED);
        assertEquals(R.mipmap.weather_logo, iconOf(R.id.iv_setting));
        tap(R.id.iv_setting);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + MainApp.PACKAGE, store.getDataString());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void removingTheLastWidgetStopsTheServiceAndCancelsTheAlarm() throws Exception {
        place();
        // Calls the provider directly with the action sent when the last widget goes away.
        new WidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertEquals(WeatherClientService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void refreshShowsTheSpinnerOverTheWeatherAndAsksForWeather() throws Exception {
        place();
        answer(new WeatherConfig(0), 2);
        // The main app is missing, so no answer comes: the spinner stays up and Oslo stays shown.
        tap(R.id.iv_refresh);
        assertEquals(View.VISIBLE, widget().findViewById(R.id.progress).getVisibility());
        assertEquals(View.INVISIBLE, widget().findViewById(R.id.iv_refresh).getVisibility());
        assertEquals("Oslo", text(widget(), R.id.city));

        host.installMainApp();
        tap(R.id.iv_refresh);
        assertEquals("Lisbon", text(widget(), R.id.city));
    }

    @Test
    public void screenOnRefreshesAtMostOnceInTenMinutes() throws Exception {
        host.installMainApp();
        place();
        forgetWeather();
        // Heard only because the service, started while placing, registered its screen receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.run();
        assertNotNull(keptWeather());

        forgetWeather();
        // Sent right after the first, inside ten minutes, so nothing is asked and the weather
        // stays cleared.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.run();
        assertNull(keptWeather());
    }

    @Test
    public void theAlarmAsksForWeatherOnlyWhenAWidgetIsPlaced() throws Exception {
        host.installMainApp();
        // Without a placed widget, the alarm action asks for nothing.
        WeatherClientService.startAction(app, PeriodicRefreshReceiver.ACTION_PERIODIC_ALARM);
        host.run();
        assertNull(keptWeather());

        place();
        forgetWeather();
        // Fires the alarm scheduled while placing; now that a widget exists, weather is fetched.
        host.fireAlarm();
        assertNotNull(keptWeather());
    }
}
