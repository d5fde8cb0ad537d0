/*
 * Covers the world map over recorded ground: panning, zooming, copying coordinates, buttons,
 * search, right-click menus, the POI filter panel and PNG export. gameWithMarkers() serves example
 * territories, labels and three markers from a temp folder. start() records the ground, leaves to
 * save the region files, then rejoins at 150, -60. The map centre is 214, 120 at one pixel per
 * block, so openMap() waiting for the altar at 200, -100 to show at 264, 80 means the map and
 * markers are ready. All tests share one Game, and the view is reset before each use.
 */
package dev.welbero.wynnmap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The world map over ground recorded at -240..239 x -240..-1 and saved by leaving; the player stands at 150, -60. */
class WorldMapTest {
    /**
     * Other test classes import this to check that a screen returned to the world map.
     */
    static final String MAP = "[screen] dev.welbero.wynnmap.render.WorldMapScreen";
    private static Game game;
    private static String maps;

    /** A game served the example territories and labels, and these markers. */
    static Game gameWithMarkers() throws Exception {
        Path web = Files.createTempDirectory("wynnmap-web");
        Files.copy(Path.of("stubs/example/web/territories.json"), web.resolve("territories.json"));
        Files.copy(Path.of("stubs/example/web/labels.js"), web.resolve("labels.js"));
        // Single quotes keep the JSON readable here and are replaced by double quotes at the end.
        // Lootrun Camp has no y, and Copper carries a level.
        Files.writeString(web.resolve("pois.json"), "[{'name': 'Old Mine Altar', 'type': 'Content_BossAltar', 'x': 200, 'y': 55, 'z': -100},"
                + "{'name': 'Lootrun Camp', 'type': 'loot_camp', 'x': 220, 'z': -220},"
                + "{'name': 'Copper', 'type': 'gather_mining', 'x': 30, 'z': 30, 'level': 1}]".replace('\'', '"'));
        return new Game(web);
    }

    @BeforeAll
    static void start() throws Exception {
        game = gameWithMarkers();
        // The chunks -8 and 7, each ±7, span blocks -240..-1 and 0..239, with z -240..-1. This
        // matches the ground the class describes. Leaving writes the region files that the map and
        // export read.
        game.play("join play.wynncraft.com", "tick", "fill -240 60 -240 239 60 -1 grass_block",
                "load -8 -8 7", "load 7 -8 7", "tick 100", "leave", "tick", "join play.wynncraft.com", "move 150 64 -60", "tick");
        // Region files for the joined server live under this prefix.
        maps = "wynnmap/mp_play.wynncraft.com/minecraft_overworld/";
    }

    /** A fresh map from the map key, once the altar (200, -100) shows at 264, 80. */
    private static void openMap() throws Exception {
        game.play("/wynnmapview 0 0", "tick", "key ESCAPE", "key M", "tick");
        // 200 - 150 = 50 right of the centre and -100 - (-60) = -40, so the altar shows at 264,
        // 80.
        game.tickUntilShown("render 264 80", "Old Mine Altar");
    }

    /** Right-clicks the point and picks the menu's entries. */
    private static String menu(int x, int y, String... entries) throws Exception {
        game.play("click " + x + " " + y + " right");
        // The entries are clicked in order, so later ones can come from a dialog that an earlier
        // one opens.
        return game.clickTexts(entries);
    }

    private static String read(String file) throws Exception {
        return Files.readString(game.dir.resolve(file));
    }

    @Test
    void mapKeyOpensItAndItPansZoomsCopiesAndCloses() throws Exception {
        // /wynnmapview with two numbers, then ESCAPE, ends with no screen open.
        assertTrue(game.play("/wynnmapview 0 0", "tick", "key ESCAPE").endsWith("[screen] none\n"));
        assertTrue(game.play("key M", "tick", "render 214 120").contains(MAP + "\n  6,6 X: 150  Z: -60   1.00x"));
        // Dragging by -100, -50 pixels moves the centre to 250, -10. One scroll step up then zooms
        // in.
        game.play("drag 214 120 114 70", "scroll 214 120 1");
        // Zoom eases over ticks, so the readout is polled until it reaches 1.25x.
        game.tickUntilShown("render 214 120", "X: 250  Z: -10   1.25x");
        // With shift held, one step down goes only to 1.16x rather than back to 1.00x.
        game.play("hold LEFT_SHIFT", "scroll 214 120 -1");
        game.tickUntilShown("render 214 120", "X: 250  Z: -10   1.16x");
        game.play("scroll 214 120 1", "release LEFT_SHIFT", "scroll 214 120 -1");
        // The X and Z under 14, 150 are read from the readout. The middle click must copy exactly
        // "X Z".
        String at = game.tickUntilShown("render 14 150", "1.00x").replaceAll("(?s).*X: (-?\\d+)  Z: (-?\\d+) .*", "$1 $2");
        assertTrue(game.play("click 14 150 middle").contains("[clipboard] " + at));
        // M closes the map as well as opening it.
        assertTrue(game.play("key M").contains("[screen] none"));
    }

    @Test
    void spaceCentresOnThePlayerWhileAZoomStillEases() throws Exception {
        // Space is pressed while the scroll zoom is still easing. The readout must end centred on
        // the player at the full 1.25x.
        game.play("/wynnmapview 0 0", "tick", "scroll 213 120 1", "key SPACE");
        game.tickUntilShown("render 214 120", "X: 150  Z: -60   1.25x");
        game.play("scroll 214 120 -1");
        game.tickUntilShown("render 214 120", "X: 150  Z: -60   1.00x");
    }

    @Test
    void readoutCardGuildsAreaAndPerfOverlay() throws Exception {
        openMap();
        game.tickUntilShown("render 100 150", "Explored: 43.9%");
        game.clickText("Guilds");
        // The Guilds toggle is saved to the config at once, and G toggles it back.
        assertTrue(read("config/wynnmap.json").contains("\"territoryOverlay\": true"));
        assertTrue(game.play("render 100 150").matches("(?s).* Ragni North\n.* 88%\n.*"));
        game.play("key G");
        assertTrue(read("config/wynnmap.json").contains("\"territoryOverlay\": false"));
        game.clickText("Mainland");
        // The Mainland button jumps the centre to 14119, -4140.
        assertTrue(game.play("render 213 120").contains("X: 14119  Z: -4140"));
        game.clickText("Void");
        assertTrue(game.play("render 213 120").contains("Mainland"));
        // /wynnmapperf toggles the overlay, so the second call removes it.
        assertTrue(game.play("/wynnmapperf", "render 10 10").contains("cloud repaint/s"));
        assertFalse(game.play("/wynnmapperf", "render 10 10").contains("cloud repaint/s"));
    }

    @Test
    void searchListsCitiesTerritoriesAndMarkersAndJumpsToThem() throws Exception {
        openMap();
        game.play("key ENTER", "type camp");
        game.clickText("Lootrun Camp");
        // Picking a result moves the centre to the marker.
        assertTrue(game.tickUntilShown("render 214 120", "X: 221  Z: -220   1.00x").contains(" Lootrun Camp\n"));
        game.play("key ENTER");
        game.clickText("x");
        String list = game.play("key ENTER", "type ragni", "render 10 100");
        // Results come in this order: the city Ragni, then Ragni Plains and Ragni North with their
        // guild tag.
        assertTrue(list.matches("(?s).* Ragni\n.* Ragni Plains \\[SKW]\n.* Ragni North \\[SKW]\n.*"));
        // Two DOWN presses move to the third result, Ragni North, and ENTER jumps there at 1.25x.
        game.play("key DOWN", "key DOWN", "key ENTER");
        game.tickUntilShown("render 214 120", "X: 127  Z: -129   1.25x");
        game.play("scroll 214 120 -1");
        game.tickUntilShown("render 214 120", "X: 127  Z: -129   1.00x");
    }

    @Test
    void rightClickMenusOnMarkerPlayerPinWaypointPhotoAndGround() throws Exception {
        // The pin at 130, -30 shows at 194, 150 and the photo at 170, -30 at 234, 150, from 214 +
        // (x - 150) and 120 + (z + 60).
        game.play("/wynnmappin 130 -30", "screenshot shot.png", "/wynnmappinphoto 170 -30 shot.png");
        openMap();
        assertTrue(menu(264, 80, "Copy coordinates").contains("[clipboard] 200 55 -100"));
        menu(264, 80, "Hide this marker");
        assertFalse(game.play("render 264 80").contains("Old Mine Altar"));
        menu(100, 100, "Restore 1 hidden marker");
        assertTrue(game.play("render 264 80").contains("Old Mine Altar"));
        // 213, 120 is the player's own marker at the centre.
        assertTrue(menu(213, 120, "Share to party").contains("[to server] /p My location [150, -60]"));
        // The saved waypoint takes its coordinates as its name.
        assertTrue(menu(194, 150, "Save as waypoint...", "Save").contains(MAP) && read(maps + "waypoints.json").contains("\"130, -30\""));
        game.play("tick");
        assertTrue(menu(194, 150, "Share to guild").contains("[to server] /g 130, -30 [130, -30]"));
        menu(194, 150, "Delete waypoint");
        // Deleting asks for confirmation first, so the waypoint is still in the file here.
        assertTrue(read(maps + "waypoints.json").contains("130"));
        game.clickText("Confirm");
        assertTrue(read(maps + "waypoints.json").trim().equals("[]"));
        menu(234, 150, "Remove photo", "Confirm");
        menu(234, 150, "Temporary marker here");
        // A second right-click on the temporary marker offers to dismiss it.
        assertTrue(game.play("click 234 150 right", "render 234 150").contains("Dismiss marker"));
    }

    @Test
    void poiPanelAndHideAllOfATypeSaveTheFilters() throws Exception {
        String filters = "wynnmap/wynncraft_poi_filters.json";
        openMap();
        // Hiding a whole type stores its type id, not its display name.
        menu(264, 80, "Hide all: Boss Altar");
        assertTrue(read(filters).contains("Content_BossAltar") && !game.play("render 264 80").contains("Old Mine Altar"));
        game.clickText("POI Menu");
        game.play("click 265 27"); // [Show all], under the search field's lower edge
        assertTrue(read(filters).contains("\"hidden\":[]"));
        // Clicking the type row hides it again, with the type as the only hidden entry.
        game.clickText("Boss Altar (");
        assertTrue(read(filters).contains("\"hidden\":[\"Content_BossAltar\"]"));
        assertTrue(game.play("click 410 54", "render 10 10").contains("[x] Old Mine Altar")); // the first row's ">"
        game.clickText("[x] Old Mine Altar");
        assertTrue(game.play("render 10 10").contains("> tracks closest"));
        game.clickText("[Hide all]");
        // Hide all adds every type, loot_camp included.
        assertTrue(read(filters).contains("loot_camp"));
        game.play("click 280 22", "type q"); // [Show all], where the panel is drawn over the search field
        // The typed q must not reach the search field under the panel.
        assertFalse(game.play("render 10 10").contains("113,15 q"));
        game.clickText("POI Menu");
        // Closing the panel keeps the filters cleared by Show all.
        assertTrue(read(filters).contains("\"hidden\":[]"));
    }

    @Test
    void exportStitchesTheRecordedRegionsIntoAPng() throws Exception {
        openMap();
        menu(100, 100, "Export mainland map (PNG)");
        // Regions r.-1.-1 and r.0.-1 each cover 512 blocks, giving 1024x512 px with the top left
        // corner at block -512, -512.
        String chat = game.tickUntilShown("tick", "Exported 2 regions, 1024x512 px (NW corner: -512, -512) -> ");
        BufferedImage export = ImageIO.read(game.dir.resolve(chat.replaceAll("(?s).* -> (\\S+).*", "$1")).toFile());
        for (int rx = -1; rx <= 0; rx++) {
            BufferedImage region = ImageIO.read(game.dir.resolve(maps + "r." + rx + ".-1.png").toFile());
            // Region rx sits at x offset (rx + 1) * 512, so -1 goes to 0 and 0 goes to 512, and
            // must match pixel for pixel.
            assertArrayEquals(region.getRGB(0, 0, 512, 512, null, 0, 512), export.getRGB((rx + 1) * 512, 0, 512, 512, null, 0, 512));
        }
        // The top 8 bits of getRGB are alpha. Pixel 412, 412 is block -100, -100, inside the
        // recorded ground, so it is opaque. Pixel 262, 262 is block -250, -250, outside it, so it
        // is fully transparent.
        assertTrue(export.getRGB(412, 412) >>> 24 != 0 && export.getRGB(262, 262) >>> 24 == 0);
    }
}
