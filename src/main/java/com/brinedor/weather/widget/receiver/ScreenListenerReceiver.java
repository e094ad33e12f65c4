/*
 * Refreshes the widget when the screen turns on, at most once every ten minutes. The time of the
 * last accepted refresh is kept in preferences under "screen_on".
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.WidgetUtils;
import com.brinedor.weather.widget.util.PrefsHelper;

public class ScreenListenerReceiver extends BroadcastReceiver {
    private static final String TAG = ScreenListenerReceiver.class.getSimpleName();
    /**
     * 600,000 ms.
     */
    private static final long THROTTLE_MS = 10 * 60 * 1000; // 10 minutes

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) return;
        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_ON:
                refreshOnScreenOn(context);
                break;
            case Intent.ACTION_SCREEN_OFF:
            default:
                break;
        }
    }

    private void refreshOnScreenOn(final Context context) {
        // Defaults to 0, so the first screen-on ever always passes the throttle.
        long lastScreenOn = PrefsHelper.getLong(context, "screen_on", 0L);
        long now = System.currentTimeMillis();
        // The stored time changes only when a refresh is accepted. Example: accepted at 12:00,
        // screen on at 12:05 is skipped, screen on at 12:10 refreshes again.
        if (now - lastScreenOn >= THROTTLE_MS) {
            PrefsHelper.putLong(context, "screen_on", now);
            // With the main app present, a fetch goes out and the alarm is re-armed. Otherwise the
            // widget gets a CLICK_REFRESH broadcast, which shows the spinner and also schedules
            // the refresh.
            if (WidgetUtils.isMainAppInstalled(context)) {
                PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
            } else {
                WidgetProvider.sendAction(context, "com.weather.widget.weatherapplication.CLICK_REFRESH");
            }
        }
    }
}
