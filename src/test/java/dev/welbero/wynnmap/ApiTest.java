/*
 * Registers a map layer through the public API as another mod would, joins a server, then drives
 * the world map through Game to check the layer's drawing, its click handling and the recording
 * folder the API reports. Drawn text comes back from "render" as "x,y text" lines.
 */
package dev.welbero.wynnmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.welbero.wynnmap.api.WorldMapLayer;
import dev.welbero.wynnmap.api.WorldMapView;
import dev.welbero.wynnmap.api.WynnmapApi;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;

import org.junit.jupiter.api.Test;

/** Another mod's layer registered through WynnmapApi draws on the world map and gets its clicks first. */
class ApiTest {
    /**
     * Static so the anonymous layer can append to it; each entry is "worldX worldZ button".
     */
    private static final List<String> clicks = new ArrayList<>();

    @Test
    void layerDrawsOnTheWorldMapAndTakesItsClicksAndTheRecordingFolderIsGiven() throws Exception {
        Game game = new Game();
        // a layer as another mod would write it: a label at a world position; it takes every click
        WynnmapApi.registerWorldMapLayer(new WorldMapLayer() {
            public void render(class_332 context, WorldMapView view, int mouseX, int mouseY) {
                context.method_25303(class_310.method_1551().field_1772, "Outpost", (int) view.screenX(40.5), (int) view.screenY(-19.5), -1);
            }

            public boolean mouseClicked(WorldMapView view, double x, double y, int button, boolean doubled) {
                // ArrayList.add returns true here, and that true is how the layer claims the click
                // before the map sees it.
                return clicks.add((int) Math.floor(view.worldX(x)) + " " + (int) Math.floor(view.worldZ(y)) + " " + button);
            }
        });
        game.play("join play.wynncraft.com", "tick");
        assertEquals(game.dir.resolve("wynnmap/mp_play.wynncraft.com/minecraft_overworld"), WynnmapApi.currentMapDirectory());
        game.play("/wynnmapview 40 -20", "tick");
        // With the map centred on 40, -20, world 40.5, -19.5 lands on the screen centre, 213,120.
        assertTrue(game.play("render").contains("213,120 Outpost"));
        String clicked = game.play("click 223 130 right", "render");
        assertFalse(clicked.contains("Copy coordinates"), clicked);
        // A click 10 pixels right and down of the centre floors to world 50, -10, and the right
        // button arrives as 1; no context menu appeared because the layer took the click first.
        assertEquals(List.of("50 -10 1"), clicks);
    }
}
