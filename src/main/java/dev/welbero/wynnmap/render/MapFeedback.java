package dev.welbero.wynnmap.render;

/** Transient map status text that expires after a few seconds. */
public final class MapFeedback {
    private MapFeedback() {}

    /**
     * untilMs starts at 0, so current returns null until the first show.
     */
    private static String text;
    private static long untilMs;

    public static void show(String message) {
        text = message;
        untilMs = System.currentTimeMillis() + 3500;
    }

    /** Current message, or {@code null} when it has expired. */
    public static String current() {
        return System.currentTimeMillis() < untilMs ? text : null;
    }
}
