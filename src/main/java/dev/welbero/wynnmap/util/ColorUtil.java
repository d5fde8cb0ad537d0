package dev.welbero.wynnmap.util;

import net.minecraft.class_1011;

/** Colour helpers. Colours are packed 0xAARRGGBB. */
public final class ColorUtil {
    private ColorUtil() {}

    /** Sets one ARGB pixel of a NativeImage. */
    public static void imageSet(class_1011 image, int x, int y, int argb) {
        image.method_61941(x, y, argb);
    }

    /** Reads one ARGB pixel of a NativeImage. */
    public static int imageGet(class_1011 image, int x, int y) {
        return image.method_61940(x, y);
    }

    /** R, G and B times f, clamped to 0..255; alpha is kept. */
    public static int scale(int argb, float f) {
        int r = clamp(Math.round(((argb >> 16) & 0xFF) * f));
        int g = clamp(Math.round(((argb >> 8) & 0xFF) * f));
        int b = clamp(Math.round((argb & 0xFF) * f));
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /** Per channel from a (t = 0) to b (t = 1). */
    public static int lerp(int a, int b, float t) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = (a >>> shift) & 0xFF;
            int cb = (b >>> shift) & 0xFF;
            result |= clamp(Math.round(ca + (cb - ca) * t)) << shift;
        }
        return result;
    }

    /** Per-channel product over 255. */
    public static int multiply(int a, int b) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            result |= (((a >>> shift) & 0xFF) * ((b >>> shift) & 0xFF) / 255) << shift;
        }
        return result;
    }

    /** h, s and v in 0..1; the result is 0xRRGGBB. */
    public static int hsvToRgb(float h, float s, float v) {
        float hue = (h - (float) Math.floor(h)) * 6.0f;
        int sector = (int) hue % 6;
        float f = hue - (int) hue;
        float p = v * (1 - s);
        float q = v * (1 - f * s);
        float t = v * (1 - (1 - f) * s);
        float r, g, b;
        switch (sector) {
            case 0 -> { r = v; g = t; b = p; }
            case 1 -> { r = q; g = v; b = p; }
            case 2 -> { r = p; g = v; b = t; }
            case 3 -> { r = p; g = q; b = v; }
            case 4 -> { r = t; g = p; b = v; }
            default -> { r = v; g = p; b = q; }
        }
        return (clamp(Math.round(r * 255)) << 16) | (clamp(Math.round(g * 255)) << 8) | clamp(Math.round(b * 255));
    }

    private static int clamp(int channel) {
        return Math.max(0, Math.min(255, channel));
    }
}
