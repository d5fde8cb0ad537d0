/*
 * Runs the mod with Wynntils reported present through the wynnmap.mods system property and a
 * Wynntils config file with its minimap enabled. It checks that our minimap hides with a notice
 * shown once, that Wynntils' main map is replaced only while the map key is held, and that our
 * minimap returns once the Wynntils minimap is switched off.
 */
package dev.welbero.wynnmap;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** With Wynntils present: the minimap steps aside with a one-time notice, and its main map is swapped for ours. */
class WynntilsTest {
    @Test
    void minimapStepsAsideWithANoticeOnceAndTheMainMapIsSwappedWhileTheMapKeyIsHeld() throws Exception {
        // The property is set before Game is created so that startup already sees it.
        System.setProperty("wynnmap.mods", "wynntils");
        Game game = new Game();
        Path conf = game.dir.resolve("wynntils/config/default.conf.json");
        Files.createDirectories(conf.getParent());
        Files.writeString(conf, "{\"minimapFeature.userEnabled\": true}");
        game.play("join play.wynncraft.com", "tick");
        game.tickUntilShown("tick", "Wynntils detected: the Wynnmap minimap stepped aside");
        // With our minimap stepped aside, the HUD no longer shows the player's 0 64 0.
        assertFalse(game.play("hud").contains("0 64 0"));
        assertTrue(Files.readString(game.dir.resolve("config/wynnmap.json")).contains("\"wynntilsNoticeShown\": true"));
        // The saved flag keeps the notice from repeating over 120 more ticks.
        assertFalse(game.play("tick 120").contains("Wynntils detected"));

        // Opening Wynntils' main map without M held leaves it in place.
        String plain = game.play("screen com.wynntils.screens.maps.MainMapScreen", "tick");
        assertFalse(plain.contains("WorldMapScreen"), plain);
        String held = game.play("key ESCAPE", "hold M", "screen com.wynntils.screens.maps.MainMapScreen", "tick", "release M");
        // With M held, the same screen request ends on our WorldMapScreen.
        assertTrue(held.endsWith("[screen] dev.welbero.wynnmap.render.WorldMapScreen\n"), held);

        // the Wynntils minimap turned off in its settings: ours comes back
        Files.writeString(conf, "{\"minimapFeature.userEnabled\": false}");
        game.play("key ESCAPE");
        // The changed Wynntils setting is picked up without a restart, so polling the HUD sees our
        // coordinates come back.
        game.tickUntilShown("hud", "0 64 0");
    }
}
