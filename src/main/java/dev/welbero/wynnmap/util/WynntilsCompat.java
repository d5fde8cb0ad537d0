/*
 * minimapActive returns false at once when WYNNTILS_LOADED is unset; otherwise it returns the
 * cached minimapEnabled, which refresh rewrites at most once per window. refresh first sums a
 * stamp over the matching files and stops if it equals the last one, then scans them and clears
 * the flag at the first file with either minimap key set to false. All state lives in static
 * fields shared by these calls.
 */
package dev.welbero.wynnmap.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.welbero.wynnmap.WynnmapClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Reports whether the Wynntils minimap is active. Settings are read from
 * wynntils/config/*.conf.json, polled at most every {@link #RECHECK_MS} and re-parsed only when the
 * summed name-hash + mtime stamp of those files changes. Any failure counts as enabled.
 */
public final class WynntilsCompat {
    private static final long RECHECK_MS = 3000L;
    private static long lastCheckMs;
    /**
     * Starts at -1 so that the first scan, whose stamp is 0 when no file matches, still goes on to
     * parse.
     */
    private static long lastStamp = -1L;
    private static boolean minimapEnabled = true;

    private WynntilsCompat() {
    }

    public static boolean minimapActive() {
        if (!WynnmapClient.WYNNTILS_LOADED) return false;
        long now = System.currentTimeMillis();
        // The test is strictly greater, so calls at 0 ms and 3000 ms after a check reuse the
        // cached value.
        if (now - lastCheckMs > RECHECK_MS) {
            lastCheckMs = now;
            refresh();
        }
        return minimapEnabled;
    }

    private static void refresh() {
        try {
            Path dir = FabricLoader.getInstance().getGameDir().resolve("wynntils").resolve("config");
            if (!Files.isDirectory(dir)) {
                minimapEnabled = true;
                return;
            }
            long stamp = 0;
            try (Stream<Path> files = Files.list(dir)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    if (p.getFileName().toString().endsWith(".conf.json")) {
                        stamp += p.getFileName().toString().hashCode() + Files.getLastModifiedTime(p).toMillis();
                    }
                }
            }
            if (stamp == lastStamp) return;
            // The stamp is stored before parsing, so if a parse throws, the catch sets the flag to
            // true and the same files are not parsed again until the stamp changes.
            lastStamp = stamp;
            boolean off = false;
            try (Stream<Path> files = Files.list(dir)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    if (!p.getFileName().toString().endsWith(".conf.json")) continue;
                    // The dotted keys are looked up as flat top-level names, not as nested paths.
                    JsonObject conf = JsonParser.parseString(Files.readString(p)).getAsJsonObject();
                    // Either key set to false turns the minimap off; absent keys count as enabled.
                    if (isFalse(conf, "minimapFeature.userEnabled")
                            || isFalse(conf, "minimapFeature.minimapOverlay.userEnabled")) {
                        off = true;
                        break;
                    }
                }
            }
            minimapEnabled = !off;
        } catch (Exception e) {
            minimapEnabled = true;
        }
    }

    private static boolean isFalse(JsonObject conf, String key) {
        JsonElement el = conf.get(key);
        // Only a JSON boolean false counts; a string "false" or a number 0 leaves the minimap
        // enabled.
        return el != null && el.isJsonPrimitive() && el.getAsJsonPrimitive().isBoolean()
                && !el.getAsBoolean();
    }
}
