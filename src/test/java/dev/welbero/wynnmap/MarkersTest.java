/*
 * Serves a temporary web folder with copies of the example data and a shortened labels.js, and
 * seeds the marker cache before joining, so the tests can delete or break the download and cache
 * files and read which source the reload message names. map() opens the world map on given
 * coordinates and returns what it drew; ChestTest uses it too.
 */
package dev.welbero.wynnmap;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.welbero.wynnmap.poi.WynncraftPois;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Marker data (fresh cache, download, stale cache, bundled, /wynnmapreload), filters, labels.js's sanity check. */
class MarkersTest {
    private static final Path WEB = Path.of("stubs/example/web");
    private static final String CACHED = "[{\"name\": \"Cached\", \"type\": \"Merchant_Scroll\", \"x\": 5, \"z\": 5}]";
    private static Path web;
    private static Path cache;
    private static String cacheAfterJoin;
    private static Game game;

    @BeforeAll
    static void start() throws Exception {
        web = Files.createTempDirectory("wynnmap-web");
        Files.copy(WEB.resolve("pois.json"), web.resolve("pois.json"));
        Files.copy(WEB.resolve("territories.json"), web.resolve("territories.json"));
        // labels.js cut to 10 places, 9 of them cities
        Files.write(web.resolve("labels.js"), Files.readAllLines(WEB.resolve("labels.js")).subList(0, 11));
        game = new Game(web);
        cache = game.dir.resolve("wynnmap/wynnmap_pois.json");
        Files.createDirectories(cache.getParent());
        // Written right before the join, so at join time the cache is fresh and used as it is.
        Files.writeString(cache, CACHED);
        game.play("join play.wynncraft.com", "fill -150 63 -150 110 63 110 grass_block", "load -1 -1 9");
        game.tickUntil(WynncraftPois.get()::isLoaded);
        // Read right after the first load, before any test reloads and rewrites the cache.
        cacheAfterJoin = Files.readString(cache);
        game.tickUntil(() -> map(game, -60, 60).contains("Maltic Coast"));
    }

    @Test
    void markersComeFromFreshCacheDownloadStaleCacheOrBundledData() throws Exception {
        assertEquals(CACHED, cacheAfterJoin);
        // A good download brings the 19 example markers in place of the one cached entry and
        // writes them to the cache.
        assertTrue(reload().contains("Redownloaded 19 markers"));
        assertTrue(Files.readString(cache).contains("The Lost Lantern"));
        Files.delete(web.resolve("pois.json"));
        // With pois.json gone, the 19 markers the previous reload cached are used.
        assertTrue(reload().contains("Download failed - reloaded 19 markers from cache"));
        Files.delete(cache);
        // With neither download nor cache, 14 markers load: the bundled set.
        assertTrue(reload().contains("Download failed - reloaded 14 markers from cache"));
        Files.writeString(web.resolve("pois.json"), "{ broken");
        // A malformed download falls back the same way as a missing one.
        assertTrue(reload().contains("Download failed - reloaded 14 markers from cache"));
        // Restored because test order is not fixed and the other test needs a good download.
        Files.copy(WEB.resolve("pois.json"), web.resolve("pois.json"), REPLACE_EXISTING);
    }

    @Test
    void defaultVisibleSetUntilSavedFiltersWin() throws Exception {
        Files.copy(WEB.resolve("pois.json"), web.resolve("pois.json"), REPLACE_EXISTING);
        Path filters = game.dir.resolve("wynnmap/wynncraft_poi_filters.json");
        Files.deleteIfExists(filters);
        reload();
        // With no saved filters the default set holds: the boss altar near 100, -100 is shown and
        // fast travel near -60, 60 is not; "[tooltip]" is what hovering at the centre prints.
        assertTrue(map(game, 100, -100).contains("[tooltip] Old Mine Altar"));
        assertFalse(map(game, -60, 60).contains("Fast Travel"));
        Files.writeString(filters, "{\"version\": 6, \"hidden\": [\"Content_BossAltar\"]}");
        reload();
        assertFalse(map(game, 100, -100).contains("Old Mine Altar"));
        // A saved file hiding only the altar type replaces the defaults, so fast travel appears.
        assertTrue(map(game, -60, 60).contains("[tooltip] Fast Travel"));
    }

    @Test
    void labelsFailingTheSanityCheckKeepTheBundledCities() {
        assertFalse(Files.exists(game.dir.resolve("wynnmap/wynncraft_labels.js")));
        // The cut labels.js fails the check, so it is not saved and no Ragni label is drawn at
        // -100, -100.
        assertFalse(map(game, -100, -100).contains(" Ragni\n"));
    }

    private static String reload() throws Exception {
        String out = game.play("/wynnmapreload");
        // Ticks every 10 ms, at most 500 times, until a digit followed by " markers" or "Reload
        // failed" appears; (?s) lets the pattern span the many printed lines.
        for (int n = 0; n < 500 && !out.matches("(?s).*(\\d markers|Reload failed).*"); n++) {
            Thread.sleep(10);
            out += game.play("tick");
        }
        return out;
    }

    /** The world map centred on x z, drawn with the mouse at its centre, then closed. */
    static String map(Game game, int x, int z) {
        try {
            // Rendering with the mouse at the screen centre, 213,120, makes tooltips show what
            // lies at x z.
            return game.play("/wynnmapview " + x + " " + z, "tick", "render 213 120", "key ESCAPE");
        } catch (Exception e) {
            // Wraps the checked exception so map() can be called inside tickUntil's
            // BooleanSupplier lambdas.
            throw new IllegalStateException(e);
        }
    }
}
