package dev.welbero.wynnmap;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The mod starts through fabric.mod.json and its map key opens the world map. */
class StartTest {
    @Test
    void mapKeyOpensTheWorldMap() throws Exception {
        Game game = new Game();
        game.play("join play.wynncraft.com", "tick");
        String shown = game.play("key M", "tick", "render 100 100");
        assertTrue(shown.contains("[screen] dev.welbero.wynnmap.render.WorldMapScreen"), shown);
        assertTrue(shown.contains("X: "), shown);
        assertTrue(game.play("/wynnmapview 100").contains("Unknown or incomplete command"));
    }
}
