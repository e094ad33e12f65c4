/*
 * Tells whether the main weather app's package is installed by asking the PackageManager for it;
 * canRefreshWeather reuses that check, since weather only comes from that app.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class WidgetUtils {
    public static final String MAIN_APP_PACKAGE = "com.brinedor.temperature.weather";

    public static boolean isMainAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(MAIN_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The main app is the only source of weather. */
    public static boolean canRefreshWeather(Context context) {
        return isMainAppInstalled(context);
    }
}
