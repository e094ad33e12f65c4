/*
 * Reports whether any WidgetProvider widget is placed by asking AppWidgetManager for its ids; it
 * goes through App.getInstance, so it must not run before the Application's onCreate.
 */
package com.brinedor.weather.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

import com.brinedor.weather.widget.receiver.WidgetProvider;

public class WidgetSettings {

    /** @return whether a widget of WidgetProvider is placed */
    public static boolean isWidgetEnabled() {
        App app = App.getInstance();
        int[] ids = AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, WidgetProvider.class));
        return ids != null && ids.length > 0;
    }
}
