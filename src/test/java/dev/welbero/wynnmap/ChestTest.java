/*
 * Seeds chests.json with two tier 2 chests last opened at time 0, lays a grass floor and waits
 * until the map names the area, then opens loot chest screens while aiming at blocks. One game is
 * shared, so a chest logged in one test stays known in the other.
 */
package dev.welbero.wynnmap;

import static dev.welbero.wynnmap.MarkersTest.map;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The chest atlas: loot chests logged to chests.json, cooldowns, and the chest run to the next chest. */
class ChestTest {
    private static Game game;
    private static Path chests;

    @BeforeAll
    static void start() throws Exception {
        game = new Game();
        chests = game.dir.resolve("wynnmap/mp_play.wynncraft.com/minecraft_overworld/chests.json");
        Files.createDirectories(chests.getParent());
        // lastOpenedMs 0 is the epoch, so both chests are long past any cooldown and count as
        // ready.
        Files.writeString(chests, "[{\"x\": 40, \"y\": 64, \"z\": 40, \"tier\": 2, \"lastOpenedMs\": 0},"
                + " {\"x\": -30, \"y\": 64, \"z\": 20, \"tier\": 2, \"lastOpenedMs\": 0}]");
        game.play("join play.wynncraft.com", "fill -80 63 -80 79 63 79 grass_block", "load 0 0 5");
        game.tickUntil(() -> map(game, 40, 40).contains("Maltic Fields"));
    }

    @Test
    void lootChestIsLoggedAtTheAimedBlock() throws Exception {
        game.play("move 0 64 0", "aim 3 64 4", "tick");
        // The tier is the number of stars before the §8 code: three bright stars log T3 at the
        // aimed block, not at the player.
        assertTrue(game.play("container Loot Chest [✫✫✫§8✫]", "tick", "key ESCAPE").contains("Logged T3 loot chest"));
        // No bright stars, or a container not titled Loot Chest, logs nothing.
        assertFalse(game.play("container Loot Chest [§8✫✫✫✫]", "tick", "key ESCAPE", "container Bank", "tick", "key ESCAPE")
                .contains("Logged"));
        // The write lands some ticks later, so the file is polled; the pattern follows its
        // four-space pretty printing.
        game.tickUntil(() -> read().contains("\"x\": 3,\n    \"y\": 64,\n    \"z\": 4,\n    \"tier\": 3"));
    }

    @Test
    void chestRunTracksTheNextReadyChestUntilAllAreOnCooldown() throws Exception {
        game.play("/wynnmapview 40 40", "tick", "key ENTER", "type T2 Chest", "tick", "key ENTER", "key ESCAPE");
        String opened = game.play("move 40 64 37", "aim 40 64 40", "tick", "container Loot Chest [✫✫]", "tick", "key ESCAPE");
        // From 40, 37 the other chest at -30, 20 is sqrt(70² + 17²) ≈ 72.03 blocks away, printed
        // as 72m.
        assertTrue(opened.contains("Next chest: T2 Chest, 72m away"), opened);
        opened = game.play("move -30 64 23", "aim -30 64 20", "tick", "container Loot Chest [✫✫]", "tick", "key ESCAPE");
        // With both chests just opened, the run reports the wait until the first comes off
        // cooldown.
        assertTrue(opened.contains("All known chests on cooldown - chain resumes in ~30m"), opened);
        assertTrue(game.play("/wynnmapview 0 0", "tick", "key ENTER", "type T2 Chest", "tick", "key ENTER", "render",
                "key ESCAPE").contains("All 2 known T2 chests are on cooldown - next ready in ~30m"));
    }

    /**
     * An empty string while the file is missing or unreadable keeps tickUntil polling instead of
     * failing.
     */
    private static String read() {
        try {
            return Files.readString(chests);
        } catch (Exception e) {
            return "";
        }
    }
}
