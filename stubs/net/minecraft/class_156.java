package net.minecraft;

/**
 * Stand-in for Minecraft's Util (intermediary class_156): the monotonic millisecond clock.
 */
public final class class_156 {

    private class_156() {
    }

    /** getMeasuringTimeMs: milliseconds from a monotonic clock (System.nanoTime). */
    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }
}
