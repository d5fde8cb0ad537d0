/*
 * One shared game with a grass patch around the origin and the nearby chunks loaded; the setup
 * waits until the HUD names the area. Tests read the "x,y text" lines printed by "hud", "world"
 * and "hand", and switch settings by clicking fixed spots in the mod menu, clicking the same spots
 * again afterwards because the game and its config are shared.
 */
package dev.welbero.wynnmap;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The minimap HUD, the AFK screensaver, the tracked target's markers and the immersive off-hand map. */
class HudTest {
    private static Game game;

    @BeforeAll
    static void start() throws Exception {
        game = new Game();
        game.play("join play.wynncraft.com", "fill -20 60 -20 20 63 20 grass_block", "load 0 0 2", "tick");
        game.tickUntilShown("hud", "Maltic Fields");
    }

    @Test
    void minimapReadoutsZoomToggleAndPeekKeys() throws Exception {
        // The fourth move value is the yaw; 0 keeps north at the top of the minimap.
        String hud = game.play("move 0 64 0 0", "tick", "hud");
        // N at 69,11 is the compass letter, and 54,140 is the coordinate readout of the minimap in
        // its corner.
        assertTrue(hud.contains("69,11 N") && hud.contains("54,140 0 64 0") && hud.contains("Maltic Fields"), hud);
        zoomToOne();
        game.play("key KP_ADD", "tick");
        Path file = game.dir.resolve("config/wynnmap.json");
        // From the level zoomToOne leaves, one KP_ADD press saves zoom 1.25.
        assertTrue(Files.readString(file).contains("\"zoom\": 1.25"));
        // H hides the minimap, so the coordinates vanish and visible false is saved.
        assertFalse(game.play("key H", "tick", "hud").contains("0 64 0"));
        assertTrue(Files.readString(file).contains("\"visible\": false"));
        // the peek key brings the hidden minimap to the middle of the screen
        String peek = game.play("hold Z", "wait 0.4", "hud");
        // The waits let the peek move finish before the HUD is read; peeking draws the readout at
        // 196,208.
        assertTrue(peek.contains("196,208 0 64 0"), peek);
        game.play("release Z", "key H", "wait 0.4");
        assertTrue(game.play("hud").contains("54,140 0 64 0"));
        // a circle turning with the player (yaw 45) puts north on the rim, down and to the right
        game.play("move 0 64 0 45", "modmenu", "click 80 88", "click 80 110", "key ESCAPE", "tick");
        String turned = game.play("hud");
        // The same two mod menu clicks switch the rotation back for the other tests.
        game.play("modmenu", "click 80 88", "click 80 110", "key ESCAPE", "tick");
        assertTrue(turned.contains("109,108 N"), turned);
    }

    @Test
    void minimapHidesForF1TheWorldMapOffTheMapAndImmersion() throws Exception {
        assertTrue(game.play("move 0 64 0 0", "tick", "hud").contains("0 64 0"));
        assertFalse(game.play("key F1", "tick", "hud").contains("0 64 0"));
        // F1 hides the HUD; after a second F1, an open world map (M) still hides the minimap.
        assertFalse(game.play("key F1", "key M", "tick", "hud").contains("0 64 0"));
        // At 20000, 20000 no map has been recorded, and the readout is not drawn.
        assertFalse(game.play("key ESCAPE", "move 20000 64 20000", "tick", "hud").contains("20000"));
        // immersion: the map goes to the empty off hand instead, replacing the vanilla hand
        assertTrue(game.play("move 0 64 0", "tick", "hand").contains("vanilla hand"));
        // This mod menu spot switches the immersive map; the same click at the end switches it
        // back.
        game.play("modmenu", "click 80 198", "key ESCAPE", "tick");
        String hand = game.play("hand");
        assertTrue(hand.contains("[arm ") && hand.contains("map/map_background.png") && hand.contains("player_arrow.png")
                && !hand.contains("vanilla"), hand);
        // While the map is held in the hand, the corner minimap is not drawn.
        assertFalse(game.play("hud").contains("0 64 0"));
        game.play("modmenu", "click 80 198", "key ESCAPE", "tick");
    }

    @Test
    void autoZoomDrawsTheSmallerMapLevelWhileRunning() throws Exception {
        zoomToOne();
        // Textures drawn after standing still for a second, against those on the last frame of a
        // run in 2-block steps from -50 to 50 with 50 ms pauses; a texture missing from the still
        // set shows another map level was drawn.
        Set<String> still = regionTextures(game.play("move 0 64 0", "wait 1", "hud textures"));
        String running = "";
        for (int x = -50; x <= 50; x += 2) {
            running = game.play("move " + x + " 64 0", "tick", "hud textures");
            Thread.sleep(50);
        }
        assertFalse(still.containsAll(regionTextures(running)), running);
    }

    @Test
    void afkTitleFadesInTheFullScreenMapWithTheTitleRedrawn() throws Exception {
        String hud = game.play("move 0 64 0 0", "title \uE000AFK", "subtitle Move to continue", "wait 0.5", "hud");
        // The AFK title is redrawn over the full-screen map at y 80, and the minimap readout is
        // gone.
        assertTrue(hud.contains(",80 AFK") && hud.contains("Move to continue") && !hud.contains("0 64 0"), hud);
        // After 100 more ticks the readout has to come back.
        game.play("tick 100");
        game.tickUntilShown("hud", "0 64 0");
    }

    @Test
    void trackedTargetShowsItsDistanceOnTheMinimapInTheWorldAndAtTheScreenEdge() throws Exception {
        // Two clicks on the pin at the map's centre make it the tracked target.
        game.play("move 0 64 0 0", "/wynnmappin 100 200", "/wynnmapview 100 200", "tick", "click 213 120", "click 213 120",
                "key ESCAPE", "tick");
        // 224m is sqrt(100² + 200²) ≈ 223.6 rounded; it shows on the minimap, as text in the
        // world, and at the screen edge once the player faces away with yaw 180.
        assertTrue(game.play("hud").contains("60,151 224m"));
        assertTrue(game.play("world").contains("text=224m"));
        assertTrue(game.play("move 0 64 0 180", "tick", "hud").contains("387,126 224m"));
        // The same two clicks stop the tracking, so no distance is drawn.
        game.play("/wynnmapview 100 200", "tick", "click 213 120", "click 213 120", "key ESCAPE", "tick");
        assertFalse(game.play("hud").contains("224m"));
    }

    private static void zoomToOne() throws Exception {
        // Zooms out fourteen times, then in twice, so the level no longer depends on where an
        // earlier test left it.
        for (int i = 0; i < 14; i++) game.play("key KP_SUBTRACT");
        game.play("tick", "key KP_ADD", "key KP_ADD", "tick");
    }

    private static Set<String> regionTextures(String hud) {
        // Collects the distinct region texture ids from the "texture wynnmap:region_N" lines.
        return Pattern.compile("texture (wynnmap:region_\\d+)").matcher(hud).results().map(r -> r.group(1)).collect(Collectors.toSet());
    }
}
