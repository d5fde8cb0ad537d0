/*
 * Drives the Mod Menu settings screen and the minimap position screen through scripted clicks,
 * drags and keys, then checks what lands in config/wynnmap.json. The first test also checks a
 * region image. Both tests share one Game created once in start(). Anything one test saves, such
 * as the config file, is still there for whichever test runs later.
 */
package dev.welbero.wynnmap;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The settings screen opened through Mod Menu, and the minimap position screen. */
class SettingsScreenTest {
    private static Game game;

    @BeforeAll
    static void start() throws Exception {
        game = new Game();
    }

    @Test
    void everyControlChangesItsSettingAndClosingSavesAndRescans() throws Exception {
        game.play("join play.wynncraft.com", "fill 48 60 0 63 63 15 grass_block", "block 53 64 5 dandelion", "load 3 0", "tick 3",
                "modmenu");
        // Clicking a tab by its label keeps the clicks below independent of where the tab buttons
        // sit.
        game.clickText("Minimap");
        // the controls sit at the right of their rows: two columns on this tab, one on the others
        game.play("click 80 66", "click 80 88", "click 80 110", "click 100 132", "click 80 176", "click 80 198",
                "click 330 66", "click 330 88", "click 330 110");
        game.clickText("World Map");
        game.play("click 200 66", "click 200 88");
        game.clickText("Markers");
        game.play("click 240 66", "click 200 88", "click 240 110", "click 200 132");
        game.clickText("Extras");
        game.play("click 200 66", "click 200 88", "click 200 110");
        game.clickText("Minimap");
        // Done closes the settings screen, which the output reports as "[screen] none". The file
        // is read only after this.
        assertTrue(game.clickText("Done").contains("[screen] none"));
        // Stripping quotes and whitespace turns "zoom": 3.0 into zoom:3.0, so the expected fields
        // can be written without JSON quoting.
        String saved = Files.readString(game.dir.resolve("config/wynnmap.json")).replaceAll("[\"\\s]", "");
        for (String field : ("visible:false,shape:CIRCLE,rotateWithPlayer:true,zoom:3.0,autoZoom:false,immersionMode:true,"
                + "coordinateDisplay:false,territoryHud:false,minimapTerritories:true,worldMapClouds:false,cloudRevealFade:false,"
                + "worldMarkerScale:2.75,pointerColor:GOLD,pointerScale:2.0,trackDeaths:false,hidePlants:false,"
                + "afkScreensaver:false,photoHighRes:false").split(",")) {
            // The trailing comma stops a field from matching as a prefix: "zoom:3.0" alone would
            // also match "zoom:3.05". Each listed field therefore must not be the last one in the
            // object.
            assertTrue(saved.contains(field + ","), field + " in " + saved);
        }
        // plants now show: the rescan put the dandelion on the map, which leaving the world saves
        game.play("tick 3", "leave", "tick");
        // Region r.0.0 starts at block 0, 0 and is 512 pixels per side at one pixel per block, so
        // block 53, 5 is pixel 53, 5.
        BufferedImage region = ImageIO.read(game.dir.resolve("wynnmap/mp_play.wynncraft.com/minecraft_overworld/r.0.0.png").toFile());
        // If plants were still hidden, x 53 would draw as the same grass as x 52.
        assertNotEquals(region.getRGB(52, 5), region.getRGB(53, 5));
    }

    @Test
    void positionScreenMovesAndResizesTheMinimapByDragging() throws Exception {
        game.play("modmenu");
        game.clickText("Minimap");
        game.clickText("Adjust Minimap Position");
        // The readout shows size, corner and offset. 128 px at Top Left with offset 8, 8 is the
        // starting position.
        assertTrue(game.play("render").contains("128 px   Top Left   8, 8"));
        // Dragging the minimap body from 60, 60 to 300, 180 moves it into the bottom right corner
        // with offset 51, 0, keeping the size at 128.
        assertTrue(game.play("drag 60 60 300 180", "render").contains("128 px   Bottom Right   51, 0"));
        // The second drag starts at 248, 112 and moves 48 left and 32 up. It changes only the
        // size, from 128 to 176; the corner and offset stay.
        assertTrue(game.play("drag 248 112 200 80", "render").contains("176 px   Bottom Right   51, 0"));
        // Two ESCAPE presses back out of the position screen and then the settings screen before
        // the file is read.
        game.play("key ESCAPE", "key ESCAPE");
        String saved = Files.readString(game.dir.resolve("config/wynnmap.json"));
        assertTrue(saved.contains("\"corner\": \"BOTTOM_RIGHT\"") && saved.contains("\"size\": 176"), saved);
    }
}
