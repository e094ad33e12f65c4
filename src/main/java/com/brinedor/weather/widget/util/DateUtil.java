/*
 * Turns Unix seconds into a short weekday name, multiplying by 1000 for milliseconds, in the
 * default locale and time zone.
 */
package com.brinedor.weather.widget.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** @return the short weekday name of dt (Unix seconds) */
    public static String getWeekDay(long dt) {
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date(dt * 1000));
    }
}
