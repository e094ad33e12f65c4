/*
 * Bitmap helpers that decode an image file, box-blur a bitmap over its ARGB channels, and draw
 * text with a centred shadow into a bitmap sized to fit; each returns a new bitmap.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BitmapUtil {
    private static final float SHADOW_RADIUS = 2f;

    /** @return the decoded image file, or null when there is none */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** A box blur: each pixel becomes the mean of the (2 * radius + 1)² pixels around it. */
    public static Bitmap blur(Bitmap src, int radius) {
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        // Reads from in and writes to out, so every mean uses unblurred pixels and never already
        // blurred neighbours.
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges and n counts what is left: with radius 1 a
                // corner pixel averages 4 pixels and an inner one 9. The radius must not be
                // negative.
                for (int yy = Math.max(0, y - radius); yy <= Math.min(h - 1, y + radius); yy++) {
                    for (int xx = Math.max(0, x - radius); xx <= Math.min(w - 1, x + radius); xx++) {
                        int c = in[yy * w + xx];
                        // The >>> shift keeps alpha unsigned; >> would make an opaque alpha
                        // negative.
                        a += c >>> 24;
                        r += (c >> 16) & 0xFF;
                        g += (c >> 8) & 0xFF;
                        b += c & 0xFF;
                        n++;
                    }
                }
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(out, 0, w, 0, 0, w, h);
        return blurred;
    }

    /** Draws the text, with a shadow, on a bitmap just big enough to hold it. */
    public static Bitmap createTextBitmap(Context context, String text, int textColor, int textSizePx, int shadowColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSizePx);
        paint.setColor(textColor);
        paint.setShadowLayer(SHADOW_RADIUS, 0, 0, shadowColor);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The shadow spreads SHADOW_RADIUS around the glyphs with no offset, so ceil(2) = 2 px of
        // padding on each side keeps it inside the bitmap.
        int pad = (int) Math.ceil(SHADOW_RADIUS);
        int width = (int) Math.ceil(paint.measureText(text)) + 2 * pad;
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * pad;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Because ascent is negative, pad - ascent puts the baseline low enough that the tallest
        // glyph starts pad pixels below the top.
        new Canvas(bitmap).drawText(text, pad, pad - metrics.ascent, paint);
        return bitmap;
    }
}
