package com.brinedor.weather.widget.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.brinedor.temperature.weather.MainApp;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.WidgetUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Stand-in for what Android does and Robolectric does not: delivers started services to WeatherClientService and
 * to the stand-in main app, installs that with a launcher activity, fires a scheduled alarm.
 */
public class Host {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<WeatherClientService> service;
    private int startId;

    public void installMainApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = MainApp.PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(MainApp.PACKAGE, MainApp.PACKAGE + ".MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** Runs the main looper, started and stopped services until nothing is left. */
    public void run() throws Exception {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(WeatherClientService.class.getName())) {
                if (service == null) {
                    service = Robolectric.buildService(WeatherClientService.class, started).create();
                }
                // Starts reach the service only inside run, and always with flags 0; Android
                // delivers them on its own.
                service.withIntent(started).startCommand(0, ++startId);
            } else if (started != null) {
                // Started services other than these two are dropped here, where Android would
                // start them.
                if (MainApp.PACKAGE.equals(started.getPackage()) && WidgetUtils.isMainAppInstalled(app)) {
                    MainApp.onStartCommand(app, started);
                }
            } else if (shadowOf(app).getNextStoppedService() != null) {
                if (service != null) {
                    service.destroy();
                }
                service = null;
            } else {
                return;
            }
        }
    }

    public void fireAlarm() throws Exception {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        run();
    }
}
