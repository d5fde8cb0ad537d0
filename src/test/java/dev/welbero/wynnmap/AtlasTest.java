/*
 * Opens the Atlas from the world map and works each tab by clicking drawn labels through
 * Game.clickText, checking both the printed screen and the JSON files the mod writes. All tests
 * share one game started from WorldMapTest's marker setup, with the player at 30 64 -50 and the
 * marker data loaded before any test runs.
 */
package dev.welbero.wynnmap;

import static dev.welbero.wynnmap.WorldMapTest.MAP;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.welbero.wynnmap.poi.WynncraftPois;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Atlas as the map's A key and Atlas button open it, with WorldMapTest's markers. */
class AtlasTest {
    private static Game game;

    @BeforeAll
    static void start() throws Exception {
        game = WorldMapTest.gameWithMarkers();
        game.play("join play.wynncraft.com", "move 30 64 -50", "tick");
        game.tickUntil(WynncraftPois.get()::isLoaded);
    }

    /**
     * Centres the map on the origin, presses A for the Atlas, clicks the tab and returns what the
     * click and a following tick and render printed.
     */
    private static String open(String tab) throws Exception {
        game.play("/wynnmapview 0 0", "tick", "key A");
        return game.clickText(tab) + shown();
    }

    private static String shown() throws Exception {
        return game.play("tick", "render");
    }

    private static String read(String file) throws Exception {
        return Files.readString(game.dir.resolve(file));
    }

    @Test
    void waypointsTabAddsSortsEditsTracksAndDeletes() throws Exception {
        open("Waypoints");
        game.clickText("Add");
        // The add form shows the player's height, 64, before the name is typed.
        assertTrue(game.play("render", "type Home").contains(" 64\n"));
        game.clickText("Save");
        // The new waypoint sits at the player's position, so its distance reads 0m; §8 is the dark
        // grey formatting code.
        assertTrue(shown().contains("Home  §8(30, -50 - 0m)"));
        // The sort button goes from Distance to Name, and Edit then opens the edit screen.
        assertTrue(game.clickTexts("Sort: Distance", "Sort: Name", "Edit").contains("WaypointEditScreen"));
        game.play("move 0 64 0");
        // After the move to the origin, Cancel returns to the Atlas and Track closes it onto the
        // map with the waypoint's name drawn as the target.
        assertTrue(game.clickTexts("Cancel", "Track").contains(MAP) && shown().contains(" Home\n"));
        open("Waypoints");
        // Delete needs a second click on Confirm? before the waypoint leaves waypoints.json.
        game.clickTexts("Delete", "Confirm?");
        assertFalse(read("wynnmap/mp_play.wynncraft.com/minecraft_overworld/waypoints.json").contains("Home"));
        assertTrue(game.play("key A").contains(MAP));
    }

    @Test
    void poisAndGatheringTabsToggleTypesAndTrack() throws Exception {
        String filters = "wynnmap/wynncraft_poi_filters.json";
        game.play("/wynnmapview 0 0", "tick");
        game.clickTexts("Atlas", "POIs", "Shown");
        // Clicking Shown hides the boss altar type, which writes it into the filters file;
        // clicking Hidden takes it out again.
        assertTrue(read(filters).contains("Content_BossAltar"));
        game.clickText("Hidden");
        assertFalse(read(filters).contains("Content_BossAltar"));
        // Track closest picks the altar nearest the player and returns to the map.
        assertTrue(game.clickText("Track closest").contains(MAP) && shown().contains(" Old Mine Altar\n"));
        open("Gathering");
        game.clickTexts("Hidden", "Track");
        // On the Gathering tab, clicking Hidden takes the mining type out of the filters file.
        assertTrue(!read(filters).contains("gather_mining") && shown().contains(" Copper Node (Lv. 1)\n"));
    }

    @Test
    void chestsTabSetsTheChestRunModeAndForgetsAllChestsAndMarkersTabTracksAndDismisses() throws Exception {
        // Aiming at a block two blocks from the player and opening a container titled with three
        // bright stars and one dark one logs a tier 3 chest there.
        game.play("/wynnmapview 0 0", "tick", "key ESCAPE", "aim 30 64 -48", "tick", "container Loot Chest [✫✫✫§8✫]", "tick", "key ESCAPE");
        assertTrue(open("Chests").contains("Chest Tier 3  §8(1 known"));
        game.clickTexts("Any", "Off", "Forget all", "Confirm?");
        // The mode button goes from Any to Off, and the config keeps the mode it left in
        // lastChestChain.
        assertTrue(read("config/wynnmap.json").replaceAll("\\s", "").contains("\"chestChain\":\"OFF\",\"lastChestChain\":\"ANY_CHEST\""));
        assertTrue(shown().contains("Chest Tier 3  §8(0 known"));
        game.play("/wynnmappin 40 -40");
        // The pin shows as an active marker, 0m old right after it was set.
        assertTrue(open("Markers").contains("Marker 40, -40  §8(0m old)"));
        assertTrue(game.clickText("Track").contains(MAP) && shown().contains(" 40, -40\n"));
        open("Markers");
        game.clickText("Dismiss");
        assertTrue(shown().contains("No active markers"));
    }
}
