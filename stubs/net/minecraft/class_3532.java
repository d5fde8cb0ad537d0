package net.minecraft;

/**
 * Stand-in for Minecraft's MathHelper (intermediary class_3532): the plain maths the mod calls.
 */
public final class class_3532 {

    private class_3532() {
    }

    /** clamp(int, int, int). */
    public static int method_15340(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /** clamp(float, float, float). */
    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp(double, double, double). */
    public static double method_15350(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /** sqrt(float). */
    public static float method_15355(float value) {
        return (float) Math.sqrt(value);
    }

    /** sin(float radians). */
    public static float method_15374(float radians) {
        return (float) Math.sin(radians);
    }
}
