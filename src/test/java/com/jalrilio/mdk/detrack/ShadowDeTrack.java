// Stands in for the proprietary native detector behind DeTrack: a Robolectric shadow that refuses
// every licence key (no session, no picture search), while the licence-free helpers do plain
// image work. Registered in robolectric.properties.
package com.jalrilio.mdk.detrack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.jalrilio.mdk.detrack.sniper.SniperResults;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DeTrack.class)
public class ShadowDeTrack {
    /** The error code of a refused licence. */
    public static final int LICENSE_REFUSED = 3;
    /**
     * barcodeBinarize divides the range into this count plus one parts, so levels 0, 1 and 2
     * threshold at 1/4, 2/4 and 3/4 of the range.
     */
    private static final int BINARIZER_LEVELS = 3;

    @Implementation
    protected static int createSession(int width, int height, Context context, String license, int flags) {
        // Whatever the size, context, key or flags, the result is 3 and no session is created.
        return LICENSE_REFUSED;
    }

    @Implementation
    protected static int processBitmap(Context context, String license, Bitmap bitmap, SniperResults results) {
        // Returns 3 without writing anything into results.
        return LICENSE_REFUSED;
    }

    @Implementation
    protected static void nv21ToAbgr(byte[] nv21, int width, int height, Bitmap output) {
        // Converts NV21 to RGB with the BT.601 limited-range coefficients and writes the pixels
        // into output.
        final int[] pixels = new int[width * height];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // The interleaved chroma plane starts after width × height luma bytes, and each 2
                // × 2 block shares one pair: j >> 1 halves the row and i & ~1 picks the even
                // column. For width 6 and height 4, pixel (3, 2) reads uv = 24 + 6 + 2 = 32.
                final int uv = width * height + (j >> 1) * width + (i & ~1);
                // Luma below 16 is treated as black before scaling by 1.164.
                final float y = 1.164f * Math.max((nv21[j * width + i] & 0xff) - 16, 0);
                // NV21 stores V before U, so V is at uv and U is at uv + 1.
                final int v = (nv21[uv] & 0xff) - 128;
                final int u = (nv21[uv + 1] & 0xff) - 128;
                // Each channel is rounded and clamped to 0..255. A mid grey of Y = 128 with U = V
                // = 128 gives 1.164 × 112 ≈ 130 in all three channels.
                pixels[j * width + i] = Color.rgb(clamp(y + 1.596f * v), clamp(y - 0.813f * v - 0.391f * u), clamp(y + 2.018f * u));
            }
        }
        output.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static int clamp(float value) {
        // Rounds to the nearest integer and limits it to 0..255, so 300.2 gives 255 and -4 gives
        // 0.
        return Math.min(255, Math.max(0, Math.round(value)));
    }

    /** The homography maps bleam coordinates to the image normalized to 0..1. */
    @Implementation
    protected static void colorEllipse(double[] h, Bitmap bitmap, double scale, int a, int r, int g, int b) {
        // Inverse by the adjugate; the determinant's factor does not change the bleam point.
        final double[] inv = {
                h[4] * h[8] - h[5] * h[7], h[2] * h[7] - h[1] * h[8], h[1] * h[5] - h[2] * h[4],
                h[5] * h[6] - h[3] * h[8], h[0] * h[8] - h[2] * h[6], h[2] * h[3] - h[0] * h[5],
                h[3] * h[7] - h[4] * h[6], h[1] * h[6] - h[0] * h[7], h[0] * h[4] - h[1] * h[3]};
        final int w = bitmap.getWidth();
        final int ht = bitmap.getHeight();
        for (int y = 0; y < ht; y++) {
            for (int x = 0; x < w; x++) {
                // Samples at pixel centres, so for a width of 40, x = 0 gives 0.0125.
                final double nx = (x + 0.5) / w;
                final double ny = (y + 0.5) / ht;
                final double z = inv[6] * nx + inv[7] * ny + inv[8];
                final double u = (inv[0] * nx + inv[1] * ny + inv[2]) / z;
                final double v = (inv[3] * nx + inv[4] * ny + inv[5]) / z;
                // A pixel is tinted when its bleam point lies within radius scale of the origin,
                // so the coloured area is the image of that circle under h.
                if (u * u + v * v <= scale * scale) {
                    final int p = bitmap.getPixel(x, y);
                    bitmap.setPixel(x, y, Color.rgb(blend(Color.red(p), r, a), blend(Color.green(p), g, a), blend(Color.blue(p), b, a)));
                }
            }
        }
    }

    private static int blend(int from, int to, int alpha) {
        // Mixes by alpha out of 255 with integer division. Alpha 255 gives the target, alpha 0
        // keeps the pixel, and going from 0 to 255 at alpha 128 gives 128.
        return (to * alpha + from * (255 - alpha)) / 255;
    }

    @Implementation
    protected static void averageHomogs(double[] homographies, int count, double[] average) {
        // The output is cleared first because the loop adds into it.
        java.util.Arrays.fill(average, 0);
        for (int k = 0; k < count; k++) {
            for (int i = 0; i < 9; i++) {
                // Each 9-value matrix is divided by its own last entry before averaging, so
                // matrices that differ only in scale count alike. A last entry of 0 yields
                // infinite or NaN values.
                average[i] += homographies[k * 9 + i] / homographies[k * 9 + 8] / count;
            }
        }
    }

    @Implementation
    protected static void barcodeUnwarp(byte[] grey, int width, int height, float[] output, int length) {
        for (int i = 0; i < length; i++) {
            // Samples length values evenly along the middle row: with width 100 and length 50,
            // output i reads column 2i. The long cast keeps i × width from overflowing int.
            output[i] = grey[(height / 2) * width + (int) ((long) i * width / length)] & 0xff;
        }
    }

    @Implementation
    protected static int barcodeGetBinarizerNLevels() {
        return BINARIZER_LEVELS;
    }

    /** Level n thresholds at (n + 1) / (levels + 1) of the way from the darkest to the lightest. */
    @Implementation
    protected static void barcodeBinarize(float[] input, int length, int level, byte[] output) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < length; i++) {
            min = Math.min(min, input[i]);
            max = Math.max(max, input[i]);
        }
        // With values from 20 to 220 and level 1, the threshold is 20 + 200 × 2 / 4 = 120.
        final float threshold = min + (max - min) * (level + 1) / (BINARIZER_LEVELS + 1);
        for (int i = 0; i < length; i++) {
            // Values below the threshold become 0 and the rest become 0xff, which is -1 as a
            // signed byte.
            output[i] = input[i] < threshold ? 0 : (byte) 0xff;
        }
    }
}
