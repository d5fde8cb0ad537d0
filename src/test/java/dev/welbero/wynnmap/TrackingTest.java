/*
 * Covers tracking: a named marker drawn in the world and at the screen edge until the player
 * arrives, and a quest tracked from sidebar rows while the server's own display markers are
 * hidden. It also covers the death point, both on Wynncraft and in a singleplayer world far from
 * the territory bounds. start() joins one shared world with ground from -80 to 79 and waits until
 * Ragni North shows at 60, -40. Each test moves the player to its own start point.
 */
package dev.welbero.wynnmap;

import static dev.welbero.wynnmap.MarkersTest.map;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.welbero.wynnmap.poi.WynncraftTerritories;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Tracking a marker (in-world marker, off-screen indicator, arrival), content auto-track and the death point. */
class TrackingTest {
    private static Game game;

    @BeforeAll
    static void start() throws Exception {
        game = new Game();
        game.play("join play.wynncraft.com", "fill -80 63 -80 79 63 79 grass_block", "load 0 0 5");
        game.tickUntil(() -> map(game, 60, -40).contains("Ragni North"));
    }

    @Test
    void trackedMarkerDrawsInTheWorldAndAtTheScreenEdgeUntilArrival() throws Exception {
        game.play("move 0 64 0 0", "/wynnmapview 60 -40", "tick", "key ENTER", "type The Lost Lantern", "tick", "key ENTER",
                "key ESCAPE", "tick");
        assertTrue(game.play("world").contains("text=The Lost Lantern"));
        // The player stands at 0, 0 and the target is 60, -40: sqrt(60² + 40²) ≈ 72.1, shown as
        // 72m.
        assertTrue(game.play("hud").contains("19,125 72m"));
        // Stepping to 58, -38, under 3 blocks from the target, counts as arrival: a level-up sound
        // plays and the in-world marker is removed.
        String arrived = game.play("move 58 64 -38", "tick");
        assertTrue(arrived.contains("[sound] minecraft:entity.player.levelup"));
        assertFalse(game.play("world").contains("The Lost Lantern"));
    }

    @Test
    void sidebarQuestIsTrackedWithServerMarkersHidden() throws Exception {
        // The text and potion displays at the quest spot stand for server markers and should be
        // hidden. The Shopkeeper display elsewhere must stay.
        game.play("move 0 64 0", "display 60 66 -40 text \uE001 72m", "display 60 66 -40 potion", "display 10 66 10 text Shopkeeper",
                "sidebar Wynncraft", "row 5 Tracked Quest:", "row 4 The Lost Lantern", "row 3 - Find the lantern", "tick 20");
        String world = game.play("world");
        assertTrue(world.contains("text=The Lost Lantern") && world.contains("entity text display 'Shopkeeper'"), world);
        // The check on "72m'" with its closing quote targets the server's text display, not the
        // mod's own label.
        assertFalse(world.contains("72m'") || world.contains("potion"), world);
        // A sidebar with no rows ends the tracked quest, so the hidden potion display reappears.
        game.play("sidebar Wynncraft", "tick 20");
        assertTrue(game.play("world").contains("entity item display 1 minecraft:potion"));
    }

    @Test
    void deathPointIsTrackedOnWynncraftAndElsewhere() throws Exception {
        // The title glyph is sent at 30, 30, then the player moves to 27, 27. The tracking message
        // comes only once the player moves on to 45, 45.
        game.play("move 30 64 30", "title \uE003", "tick", "move 27 64 27", "tick 100");
        assertTrue(game.play("move 45 64 45", "tick").contains("Death point tracked"));
        assertTrue(game.play("world").contains("text=Death Point"));
        // Far outside the territory bounds that stay known from Wynncraft, the singleplayer world
        // still draws the minimap, records the death point and records its chunks.
        game.tickUntil(() -> WynncraftTerritories.get().bounds() != null);
        // Block 3000 lies in chunk 187, since 3000 / 16 = 187.5, so the load covers the filled
        // ground.
        game.play("join world test", "tick", "move 3000 64 3000", "fill 2990 60 2990 3010 60 3010 grass_block",
                "load 187 187 1", "tick 5");
        // The HUD showing the position proves the minimap still draws this far from the known
        // bounds.
        assertTrue(game.play("hud").contains("3000 64 3000"));
        game.play("kill", "tick");
        // Death in singleplayer goes through kill and respawn rather than a title, and still
        // records the point.
        assertTrue(game.play("respawn", "tick").contains("Death point tracked"));
        game.play("join play.wynncraft.com", "tick");
        // The singleplayer world "test" is stored under sp_test, unlike the mp_ server folders.
        // Block 3000 falls in region 5, since 3000 / 512 ≈ 5.86.
        assertTrue(Files.exists(game.dir.resolve("wynnmap/sp_test/minecraft_overworld/r.5.5.png")));
    }
}
