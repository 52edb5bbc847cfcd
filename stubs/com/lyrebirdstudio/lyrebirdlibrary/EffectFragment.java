// Small replacement for the photo effects library, which no registry serves: only the members the
// editor calls. e() prepares the colour matrices, a(position, bitmap) applies effect number
// position (0..33) to the mutable bitmap in place, each a different pixel operation.
package com.lyrebirdstudio.lyrebirdlibrary;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;

/**
 * Applies one of the numbered pixel effects to a bitmap in place: a(position, bitmap) reads every
 * pixel, transforms the array and writes it back with setPixels, so the bitmap must be mutable.
 * Positions 0 to 19 use the colour matrices that e() stores in z, which a() builds on its first
 * call if e() has not run. Positions 20 to 22 change each pixel on its own, and 23 to 26 run a 3
 * by 3 convolution that repeats the edge pixels at the borders. Positions from 27 up remap or
 * adjust pixels one by one, and any position above 32 gives grain.
 */
public class EffectFragment {
    public static final int EFFECT_COUNT = 34;
    private static final int MATRIX_EFFECTS = 20;

    /**
     * The prepared colour matrices of effects 0..19; null until e() runs.
     */
    public static float[][] z;

    public static void e() {
        float[][] m = new float[MATRIX_EFFECTS][];
        m[0] = saturation(0f);
        m[1] = new float[]{.393f, .769f, .189f, 0, 0, .349f, .686f, .168f, 0, 0, .272f, .534f, .131f, 0, 0, 0, 0, 0, 1, 0};
        m[2] = new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0};
        m[3] = saturation(2f);
        m[4] = saturation(.5f);
        m[5] = scale(1, 1, 1, 40);
        m[6] = scale(1, 1, 1, -40);
        m[7] = scale(1.5f, 1.5f, 1.5f, -64);
        m[8] = scale(.6f, .6f, .6f, 51);
        m[9] = rotate(0, 90);
        m[10] = rotate(1, 90);
        m[11] = rotate(2, 90);
        m[12] = new float[]{0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0};
        m[13] = new float[]{0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0};
        m[14] = scale(1.3f, .9f, .9f, 0);
        m[15] = scale(.9f, 1.3f, .9f, 0);
        m[16] = scale(.9f, .9f, 1.3f, 0);
        m[17] = scale(1.2f, 1.05f, .8f, 0);
        m[18] = scale(.85f, 1f, 1.2f, 0);
        m[19] = new float[]{1, 0, 0, 0, 0, .3f, .59f, .11f, 0, 0, .3f, .59f, .11f, 0, 0, 0, 0, 0, 1, 0};
        z = m;
    }

    private static float[] saturation(float s) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(s);
        return cm.getArray();
    }

    private static float[] rotate(int axis, float degrees) {
        ColorMatrix cm = new ColorMatrix();
        cm.setRotate(axis, degrees);
        return cm.getArray();
    }

    private static float[] scale(float r, float g, float b, float add) {
        return new float[]{r, 0, 0, 0, add, 0, g, 0, 0, add, 0, 0, b, 0, add, 0, 0, 0, 1, 0};
    }

    public static void a(int position, Bitmap bitmap) {
        if (z == null) {
            e();
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] p = new int[w * h];
        bitmap.getPixels(p, 0, w, 0, 0, w, h);
        if (position < MATRIX_EFFECTS) {
            float[] m = z[position];
            for (int i = 0; i < p.length; i++) {
                int r = Color.red(p[i]), g = Color.green(p[i]), b = Color.blue(p[i]);
                p[i] = Color.argb(Color.alpha(p[i]),
                        clamp(m[0] * r + m[1] * g + m[2] * b + m[4]),
                        clamp(m[5] * r + m[6] * g + m[7] * b + m[9]),
                        clamp(m[10] * r + m[11] * g + m[12] * b + m[14]));
            }
        } else if (position < 23) {
            // 20 posterize, 21 solarize, 22 black and white threshold
            for (int i = 0; i < p.length; i++) {
                int[] c = {Color.red(p[i]), Color.green(p[i]), Color.blue(p[i])};
                int grey = (c[0] * 30 + c[1] * 59 + c[2] * 11) / 100;
                for (int k = 0; k < 3; k++) {
                    c[k] = position == 20 ? c[k] / 64 * 85 : position == 21 ? (c[k] > 127 ? 255 - c[k] : c[k])
                            : (grey > 127 ? 255 : 0);
                }
                p[i] = Color.argb(Color.alpha(p[i]), c[0], c[1], c[2]);
            }
        } else if (position < 27) {
            // 23 blur, 24 sharpen, 25 emboss, 26 edges
            float[][] kernels = {{1, 1, 1, 1, 1, 1, 1, 1, 1}, {0, -1, 0, -1, 5, -1, 0, -1, 0},
                    {-2, -1, 0, -1, 1, 1, 0, 1, 2}, {-1, -1, -1, -1, 8, -1, -1, -1, -1}};
            p = convolve(p, w, h, kernels[position - 23], position == 23 ? 1 / 9f : 1f);
        } else {
            int[] out = new int[p.length];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = p[y * w + x];
                    if (position == 27) {
                        // pixelate in 8 px blocks
                        c = p[(y / 8 * 8) * w + x / 8 * 8];
                    } else if (position == 28) {
                        c = p[y * w + (w - 1 - x)];
                    } else if (position == 29) {
                        c = p[(h - 1 - y) * w + x];
                    } else if (position == 30) {
                        // vignette: darker towards the corners
                        double dx = (x - w / 2.0) / w, dy = (y - h / 2.0) / h;
                        c = multiply(c, (float) Math.max(0, 1 - 1.6 * (dx * dx + dy * dy)));
                    } else if (position == 31) {
                        c = gamma(c, .5);
                    } else if (position == 32) {
                        c = gamma(c, 2);
                    } else {
                        // deterministic grain
                        int n = ((x * 73856093) ^ (y * 19349663)) % 41 - 20;
                        c = Color.argb(Color.alpha(c), clamp(Color.red(c) + n), clamp(Color.green(c) + n), clamp(Color.blue(c) + n));
                    }
                    out[y * w + x] = c;
                }
            }
            p = out;
        }
        bitmap.setPixels(p, 0, w, 0, 0, w, h);
    }

    private static int[] convolve(int[] p, int w, int h, float[] k, float factor) {
        int[] out = new int[p.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float r = 0, g = 0, b = 0;
                for (int j = -1; j <= 1; j++) {
                    for (int i = -1; i <= 1; i++) {
                        int c = p[Math.min(h - 1, Math.max(0, y + j)) * w + Math.min(w - 1, Math.max(0, x + i))];
                        float f = k[(j + 1) * 3 + i + 1] * factor;
                        r += f * Color.red(c);
                        g += f * Color.green(c);
                        b += f * Color.blue(c);
                    }
                }
                out[y * w + x] = Color.argb(Color.alpha(p[y * w + x]), clamp(r), clamp(g), clamp(b));
            }
        }
        return out;
    }

    private static int multiply(int c, float f) {
        return Color.argb(Color.alpha(c), clamp(Color.red(c) * f), clamp(Color.green(c) * f), clamp(Color.blue(c) * f));
    }

    private static int gamma(int c, double g) {
        return Color.argb(Color.alpha(c), (int) (255 * Math.pow(Color.red(c) / 255.0, g)),
                (int) (255 * Math.pow(Color.green(c) / 255.0, g)), (int) (255 * Math.pow(Color.blue(c) / 255.0, g)));
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }
}
