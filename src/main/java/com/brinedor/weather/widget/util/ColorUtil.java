/*
 * Supplies one fixed text color; nothing changes it at run time.
 */
package com.brinedor.weather.widget.util;

public class ColorUtil {
    private static final int TEXT_COLOR = 0xFF212121;

    public static int getTextColor() {
        return TEXT_COLOR;
    }
}
