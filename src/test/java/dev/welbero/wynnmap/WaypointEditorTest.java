/*
 * Covers the waypoint editor opened with N over the map. openEditor() resets the view, reopens the
 * map and puts the cursor at 300, 160, which lands on block 86, 40. The tests then type, tab and
 * click through the fields. The field order, followed by TAB, is name, note, X, Y, Z. All tests
 * share one Game. The second test switches to eu.wynncraft.com and back, so both the others work
 * against the play.wynncraft.com waypoints file.
 */
package dev.welbero.wynnmap;

import static dev.welbero.wynnmap.WorldMapTest.MAP;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The waypoint editor as the map's N key opens it, with the cursor over block 86, 40. */
class WaypointEditorTest {
    private static Game game;
    /**
     * This file belongs to the play.wynncraft.com overworld; the broken-file test uses the eu
     * folder instead.
     */
    private static Path waypoints;

    @BeforeAll
    static void start() throws Exception {
        game = new Game();
        game.play("join play.wynncraft.com", "tick");
        waypoints = game.dir.resolve("wynnmap/mp_play.wynncraft.com/minecraft_overworld/waypoints.json");
    }

    private static String openEditor() throws Exception {
        // /wynnmapview then ESCAPE leaves no screen open, so M opens a fresh map centred as usual
        // before the cursor is placed.
        return game.play("/wynnmapview 0 0", "tick", "key ESCAPE", "key M", "mouse 300 160", "tick", "key N", "tick", "render");
    }

    @Test
    void nKeyOpensItAtTheCursorAndEveryControlIsSavedToWaypointsJson() throws Exception {
        // The X and Z fields start from the block under the cursor.
        assertTrue(openEditor().matches("(?s).*WaypointEditScreen\n.* 86\n.* 40\n.*"));
        // From the note field, two TABs reach Y, which becomes 70. The click at 110, 130 then
        // picks icon 7, saved as "boss".
        game.play("type Camp", "key TAB", "type by the river", "key TAB", "key TAB", "type 70", "click 110 130"); // icon 7, "boss"
        assertTrue(game.play("click 110 162", "render").contains(" #FF5555\n")); // the first swatch
        assertTrue(game.play("click 213 200", "render").contains(" #26FFFF\n")); // the middle of the hue bar
        // The hex typed last, 3FA9E0, overrides the swatch and hue choices, as the saved color
        // shows.
        game.play("click 150 218", "key A 2", "type 3FA9E0");
        assertTrue(game.clickText("Save").contains(MAP));
        // Whitespace is stripped from the whole file, which is why the note reads "bytheriver".
        assertTrue(Files.readString(waypoints).replaceAll("\\s", "").equals(
                "[{\"name\":\"Camp\",\"x\":86,\"y\":70,\"z\":40,\"icon\":\"boss\",\"color\":\"#3FA9E0\",\"note\":\"bytheriver\"}]"));
    }

    @Test
    void aPinSavedOverAnUnreadableWaypointsFileLeavesTheFileAsItIs() throws Exception {
        // The eu server has its own folder. Its file is cut off mid-object, so it cannot be
        // parsed.
        Path broken = game.dir.resolve("wynnmap/mp_eu.wynncraft.com/minecraft_overworld/waypoints.json");
        Files.createDirectories(broken.getParent());
        Files.writeString(broken, "[{\"name\": \"Home\", \"x\": 1,");
        game.play("join eu.wynncraft.com", "tick");
        openEditor();
        game.play("type Camp");
        assertTrue(game.clickText("Save").contains(MAP));
        game.play("join play.wynncraft.com", "tick");
        // The broken content must survive byte for byte, rather than being replaced by a list
        // holding only the new waypoint.
        assertTrue(Files.readString(broken).equals("[{\"name\": \"Home\", \"x\": 1,"));
    }

    @Test
    void xOrZThatIsNotAWholeNumberKeepsItOpenWithRedLabelsAndCancelOrEscReturn() throws Exception {
        openEditor();
        // From the name field, two TABs reach X: "86" is erased and "-" typed. Two more TABs reach
        // Z, which is left empty. Neither is a whole number.
        game.play("key TAB", "key TAB", "key BACKSPACE", "key BACKSPACE", "type -", "key TAB", "key TAB", "key BACKSPACE", "key BACKSPACE");
        // No screen change is reported because the editor stays open.
        assertFalse(game.clickText("Save").contains("[screen]"));
        // Only the X and Z labels turn #FF5555; Y keeps its normal #C9B18A.
        assertTrue(game.play("render colors").matches("(?s).*\\[#FF5555] X\n.*\\[#C9B18A] Y\n.*\\[#FF5555] Z\n.*"));
        // Cancel returns to the map, and so does ESCAPE after N reopens the editor.
        assertTrue(game.clickText("Cancel").contains(MAP) && game.play("key N", "tick", "key ESCAPE").endsWith(MAP + "\n"));
    }
}
