/*
 * Installs the main app on a Host, places a WidgetProvider widget through Robolectric's
 * AppWidgetManager shadow, runs the host, then prints the widget's texts, forecast rows and which
 * controls are visible.
 */
package com.brinedor.weather.widget.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.receiver.WidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start: places the widget, lets the stand-in main app answer, prints what the widget shows.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetStart {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        host.installMainApp();
        ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int widgetId = launcher.createWidget(WidgetProvider.class, R.layout.weather_widget);
        host.run();
        View widget = launcher.getViewFor(widgetId);

        System.out.println("city:        " + text(widget, R.id.city));
        System.out.println("description: " + text(widget, R.id.weather_des));
        System.out.println("max/min:     " + text(widget, R.id.max_min));
        ViewGroup days = widget.findViewById(R.id.linearLayout);
        for (int i = 0; i < days.getChildCount(); i++) {
            System.out.println("forecast:    " + text(days.getChildAt(i), R.id.item_week) + " " + text(days.getChildAt(i), R.id.item_temp));
        }
        for (int id : new int[] {R.id.loading_error, R.id.iv_skin, R.id.iv_refresh, R.id.progress, R.id.iv_setting}) {
            System.out.println(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id)
                    + (widget.findViewById(id).getVisibility() == View.VISIBLE ? " shows" : " hidden"));
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
