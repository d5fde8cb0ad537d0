/*
 * Checks how config/wynnmap.json is written after a key toggle and how WynnmapConfig.get() reads
 * it back. It also checks that empty, malformed, null or missing files give defaults and that
 * out-of-range values are clamped. reload() clears the cached singleton by reflection so that each
 * get() reads the file again. Both tests share one Game and one file, and the second test deletes
 * and rewrites that file.
 */
package dev.welbero.wynnmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.welbero.wynnmap.config.WynnmapConfig;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** config/wynnmap.json: saved by the mod, read back, and guarded against bad content. */
class SettingsTest {
    private static Game game;

    @BeforeAll
    static void start() throws Exception {
        game = new Game();
    }

    @Test
    void toggleKeySavesAndTheFileReadsBack() throws Exception {
        // Pressing H in a joined world flips the visible setting and saves it straight away. The
        // file is pretty-printed, hence the space after the colon on the next check.
        game.play("join play.wynncraft.com", "tick", "key H", "tick");
        Path file = game.dir.resolve("config/wynnmap.json");
        assertTrue(Files.readString(file).contains("\"visible\": false"));
        // Reading back through a fresh get() proves the saved value survives a reload, not just
        // that it sits in memory.
        assertFalse(reload().visible);
    }

    @Test
    void missingEmptyOrBrokenFileGivesDefaultsAndRangesAreClamped() throws Exception {
        Path file = game.dir.resolve("config/wynnmap.json");
        Files.createDirectories(file.getParent());
        // The three contents are an empty file, truncated JSON and the JSON literal null. Each
        // must fall back to the default size of 128 without throwing.
        for (String content : new String[] {"", "{ not json", "null"}) {
            Files.writeString(file, content);
            assertEquals(128, reload().size, content);
        }
        // A missing file also gives defaults, here a zoom of 1.0.
        Files.delete(file);
        assertEquals(1.0, reload().zoom);
        // Every value here is out of range or unknown: size 9000, zoom 0.1, a negative offsetX and
        // enum names that do not exist.
        Files.writeString(file, "{\"size\": 9000, \"zoom\": 0.1, \"offsetX\": -5, \"corner\": \"NOWHERE\", \"lastChestChain\": \"OFF\"}");
        WynnmapConfig config = reload();
        // 9000 is clamped down to the maximum of 256.
        assertEquals(256, config.size);
        // 0.1 is raised to the minimum zoom of 0.5.
        assertEquals(0.5, config.zoom);
        assertEquals(0, config.offsetX);
        // Unknown enum names fall back to the defaults rather than failing the whole load, as the
        // next line shows for lastChestChain too.
        assertEquals(WynnmapConfig.Corner.TOP_LEFT, config.corner);
        assertEquals(WynnmapConfig.ChestChain.SAME_OR_HIGHER, config.lastChestChain);
    }

    /** Drops the loaded settings so the next get() reads the file again, as a new session would. */
    private static WynnmapConfig reload() throws Exception {
        // This depends on the private static field being named instance. Setting it to null forces
        // get() to build a new config from disk.
        Field instance = WynnmapConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return WynnmapConfig.get();
    }
}
