/*
 * Covers guild territories on the map: their cached data, the card under the cursor, war timers
 * from chat lines and from sidebar rows, and city labels. start() joins one shared world and fills
 * ground from -150 to 180. It waits until the label Maltic appears in map() text for 160, 160,
 * then turns on the Guilds overlay on the map before closing it. Every test reads territory text
 * through map() and relies on that overlay being on.
 */
package dev.welbero.wynnmap;

import static dev.welbero.wynnmap.MarkersTest.map;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Guild territories on the map, war timers from chat and the sidebar, cities and villages from labels.js. */
class TerritoriesTest {
    private static Game game;

    @BeforeAll
    static void start() throws Exception {
        game = new Game();
        game.play("join play.wynncraft.com", "fill -150 63 -150 180 63 180 grass_block", "load 0 0 11");
        // Ticking until the label shows means the territory and label data have arrived before any
        // test runs.
        game.tickUntil(() -> map(game, 160, 160).contains("Maltic\n"));
        game.play("/wynnmapview 0 0", "tick");
        game.clickText("Guilds");
        game.play("key ESCAPE");
    }

    @Test
    void territoryUnderTheCursorWithItsCard() throws Exception {
        // The cached copy under wynnmap must equal the example file exactly.
        assertEquals(Files.readString(Path.of("stubs/example/web/territories.json")),
                Files.readString(game.dir.resolve("wynnmap/wynncraft_territories.json")));
        String card = map(game, -50, -50);
        assertTrue(card.contains("6,30 Ragni Plains [SKW]") && card.contains("Sky Wardens [SKW]") && card.contains("Held for "));
    }

    @Test
    void offMapPlayerOpensTheMapAtTheLastSpotOnTheMap() throws Exception {
        // The player first stands at 40.5, -29.5 on the map, then jumps to 9000, 9000, far off it.
        game.play("move 40.5 64 -29.5", "tick", "move 9000 64 9000", "tick");
        // The map opens at the last on-map spot. The coordinates are floored: 40.5 becomes 40 and
        // -29.5 becomes -30.
        assertTrue(game.play("key M", "tick", "render 213 120", "key ESCAPE").contains("X: 40  Z: -30"));
        // Moving back to the origin keeps the shared game at 0, 0 for later tests.
        game.play("move 0 64 0", "tick");
    }

    @Test
    void warLinesInChatStartAndEndTimers() throws Exception {
        game.play("chat The war for Ragni North will start in 2 minutes and 30 seconds.");
        // The pattern accepts 2:2x or 2:3x because some time passes between the chat line and the
        // readout.
        assertTrue(map(game, 40, -40).matches("(?s).*War in 2:[23]\\d.*"));
        game.play("chat [SKW] has captured the territory Ragni North.");
        // A capture message for the territory clears its timer.
        assertFalse(map(game, 40, -40).contains("War in"));
        game.play("chat The war for Maltic Fields will start in 5 seconds.");
        // Five seconds shows as War in 0:0x.
        assertTrue(map(game, 40, 40).contains("War in 0:0"));
        // A nobody-logged-in line ends the timer just as a capture does.
        game.play("chat Nobody logged in for the war in Maltic Fields.");
        assertFalse(map(game, 40, 40).contains("War in"));
    }

    @Test
    void sidebarAttackRowsGiveTimersByFullOrShortName() throws Exception {
        // Maltic Coast comes with its full name padded by spaces; Ragni Pl is a shortened form of
        // Ragni Plains. The timers 11:14 and 03:05 are expected as War in 11:1x and 3:0x.
        game.play("sidebar Wynncraft", "row 3 Territory Attacks:", "row 2 11:14  Maltic Coast           [TDC]",
                "row 1 03:05  Ragni Pl  [SKW]", "tick 20");
        assertTrue(map(game, -40, 40).contains("War in 11:1"));
        assertTrue(map(game, -40, -40).contains("War in 3:0"));
    }

    @Test
    void citiesAndVillagesFromLabels() {
        // The leading space and trailing newline match the whole label, so Ragni Plains or Ragni
        // North cannot satisfy it.
        assertTrue(map(game, -100, -100).contains(" Ragni\n"));
        assertTrue(map(game, 160, 160).contains(" Maltic\n"));
    }
}
