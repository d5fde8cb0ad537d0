package dev.welbero.wynnmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.welbero.wynnmap.map.MapManager;
import dev.welbero.wynnmap.map.MapRegion;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraft.class_1011;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Map recording: loaded chunks become region PNGs under wynnmap/<world>/<dimension>/, through the
 * chunk load event, the tick loop, world changes, settings, resource reloads and quitting; and the
 * weekly backup. Each test joins its own server, so each records into its own folder.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RecordingTest {
    private static Game game;
    private static Path backups;

    @BeforeAll
    static void start() throws Exception {
        game = new Game();
        // Five backups from weeks ago, before the game's first active tick.
        backups = Files.createDirectories(game.dir.resolve("wynnmap/backups"));
        for (int n = 1; n <= 5; n++) {
            Path zip = Files.write(backups.resolve("wynnmap-backup-old" + n + ".zip"), new byte[0]);
            Files.setLastModifiedTime(zip, FileTime.fromMillis(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(60 - n * 5)));
        }
    }

    @Test
    void firstActiveTickWritesABackupAndKeepsTheNewestFour() throws Exception {
        game.play("join backup.wynncraft.com", "tick");
        Path today = backups.resolve("wynnmap-backup-" + LocalDate.now() + ".zip");
        game.tickUntil(() -> Files.exists(today) && zips() == 4);
        assertFalse(Files.exists(backups.resolve("wynnmap-backup-old1.zip")));
        assertFalse(Files.exists(backups.resolve("wynnmap-backup-old2.zip")));
        assertTrue(Files.exists(backups.resolve("wynnmap-backup-old5.zip")));
    }

    @Test
    void loadedChunksAreSavedAsRegionPixelsWhenTheNextServerIsJoined() throws Exception {
        game.play("join a.wynncraft.com",
                "fill -16 60 -16 15 60 15 stone", "fill -16 61 -16 -1 61 15 grass_block",
                "fill 0 61 0 7 61 7 sand", "fill 0 62 0 7 63 7 water",
                "load -1 -1", "load -1 0", "load 0 -1", "load 0 0", "tick 3");
        Path folder = game.dir.resolve("wynnmap/mp_a.wynncraft.com/minecraft_overworld");
        assertFalse(Files.exists(folder.resolve("r.0.0.png")));
        game.play("join b.wynncraft.com", "tick");
        // The old world's regions were flushed before the new folder took over.
        assertEquals(game.dir.resolve("wynnmap/mp_b.wynncraft.com/minecraft_overworld"), MapManager.get().directory());
        for (String name : new String[] {"r.-1.-1.png", "r.-1.0.png", "r.0.-1.png", "r.0.0.png"}) {
            assertTrue(Files.exists(folder.resolve(name)), name);
        }
        // Grass: its grey top sprite tinted with the plains grass colour; stone: its sprite.
        assertEquals(0xFF556F34, saved(folder, -8, -8));
        assertEquals(0xFF7E7E7E, saved(folder, 8, -8));
        // Grass beside the one-block drop to the stone is shaded darker.
        assertEquals(0xFF4A602D, saved(folder, -1, 8));
        // Two blocks of water over sand: 69% tinted water sprite, 31% sand.
        assertEquals(0xFF647DA6, saved(folder, 4, 4));
    }

    @Test
    void hidePlantsShowsTheGroundUnderAFlowerAndTurnedOffShowsTheFlower() throws Exception {
        game.play("join plants.wynncraft.com", "fill 0 60 0 15 61 15 sand", "block 8 62 8 dandelion",
                "block 4 62 4 tall_grass", "load 0 0", "tick 3");
        assertEquals(0xFFDBD3A0, live(8, 8));
        assertEquals(0xFFDBD3A0, live(4, 4));
        game.play("modmenu");
        game.clickText("Extras");
        game.clickText("ON");
        game.clickText("Done");
        game.play("tick 3");
        // The dandelion's sprite, brightened as it stands a block above its northern neighbour.
        assertEquals(0xFFFFEB41, live(8, 8));
    }

    @Test
    void resourceReloadRescansTheChunksAroundThePlayer() throws Exception {
        game.play("join reload.wynncraft.com", "fill 32 60 0 47 60 15 stone", "load 2 0", "tick 3");
        assertEquals(0xFF7E7E7E, live(40, 8));
        // Two chunks from the player: out of reach of the scanner's near rescan.
        game.play("block 40 60 8 sand", "tick 2");
        assertEquals(0xFF7E7E7E, live(40, 8));
        game.play("reload", "tick 2");
        assertEquals(0xFFDBD3A0, live(40, 8));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void quittingWritesEveryDirtyRegion() throws Exception {
        game.play("join quit.wynncraft.com", "fill -16 60 -16 -1 60 -1 sand", "load -1 -1", "tick 2", "quit");
        Path folder = game.dir.resolve("wynnmap/mp_quit.wynncraft.com/minecraft_overworld");
        assertEquals(0xFFDBD3A0, saved(folder, -8, -8));
    }

    private static long zips() {
        try (Stream<Path> files = Files.list(backups)) {
            return files.filter(f -> f.toString().endsWith(".zip")).count();
        } catch (Exception e) {
            return -1;
        }
    }

    /** A pixel of a region file as MapRegion reads it back. */
    private static int saved(Path folder, int x, int z) {
        int rx = Math.floorDiv(x, MapRegion.SIZE);
        int rz = Math.floorDiv(z, MapRegion.SIZE);
        return pixel(MapRegion.load(folder.resolve("r." + rx + "." + rz + ".png"), rx, rz), x, z);
    }

    /** A pixel of the current recording, as held in memory. */
    private static int live(int x, int z) {
        return pixel(MapManager.get().peekRegion(Math.floorDiv(x, MapRegion.SIZE), Math.floorDiv(z, MapRegion.SIZE)), x, z);
    }

    private static int pixel(MapRegion region, int x, int z) {
        class_1011 image = new class_1011(MapRegion.SIZE, MapRegion.SIZE, false);
        region.copyTo(image);
        return image.method_61940(Math.floorMod(x, MapRegion.SIZE), Math.floorMod(z, MapRegion.SIZE));
    }
}
