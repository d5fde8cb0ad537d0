/*
 * Sends a chat line holding coordinates, follows its links, and checks that the pin shows on the
 * world map and is gone once the player has walked up to it.
 */
package dev.welbero.wynnmap;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Coordinates in chat become links to /wynnmappin, which pins them on the map until you get there. */
class ChatCoordsTest {
    private static Game game;

    @BeforeAll
    static void start() throws Exception {
        game = new Game();
        game.play("join play.wynncraft.com", "tick");
    }

    @Test
    void chatCoordinatesPinAndPinsClearOnArrival() throws Exception {
        String pinned = game.play("chat Meet at 100 64 -200 please", "link");
        // Chat gives x y z, while the pin command takes them as x z y.
        assertTrue(pinned.contains("Clicked /wynnmappin 100 -200 64") && pinned.contains("Pinned 100, -200  [View on map]"), pinned);
        String view = game.play("link", "tick", "render 213 120", "key ESCAPE");
        assertTrue(view.contains("Clicked /wynnmapview 100 -200") && view.contains("Pin 100, -200"), view);
        // Stepping to 104, -195, a few blocks from the pin, clears it; the player then goes back
        // to the origin before the map is reopened on the pin's spot.
        game.play("move 104 64 -195", "tick", "move 0 64 0");
        assertFalse(game.play("/wynnmapview 100 -200", "tick", "render 213 120", "key ESCAPE").contains("Pin 100"));
    }
}
