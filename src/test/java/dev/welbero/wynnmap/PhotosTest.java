/*
 * Takes a screenshot in game, clicks the chat offer to pin it, then checks photos.json, the
 * refusal to pin the same file twice, and the photo card on the world map.
 */
package dev.welbero.wynnmap;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** A new screenshot is offered as a pin, pinned once into photos.json and drawn on the world map. */
class PhotosTest {
    @Test
    void screenshotIsPinnedOnceAndShownWithItsCardOnTheWorldMap() throws Exception {
        Game game = new Game();
        game.play("join play.wynncraft.com", "move 30 64 -40", "tick", "screenshot shot1.png");
        // The chat offer appears some ticks after the screenshot, so ticks run until it is
        // printed.
        game.tickUntilShown("tick", "Screenshot saved. [Pin to map]");
        String linked = game.play("link");
        // The link runs the pin command with the player's x and z and the file name.
        assertTrue(linked.contains("Clicked /wynnmappinphoto 30 -40 shot1.png") && linked.contains("Pinned to the map"), linked);
        String json = Files.readString(game.dir.resolve("wynnmap/mp_play.wynncraft.com/minecraft_overworld/photos.json"));
        assertTrue(json.contains("\"x\": 30") && json.contains("\"z\": -40") && json.contains("\"file\": \"shot1.png\""), json);
        assertTrue(game.play("/wynnmappinphoto 30 -40 shot1.png").contains("That screenshot is already pinned"));

        Matcher time = Pattern.compile("\"timeMs\": (\\d+)").matcher(json);
        assertTrue(time.find());
        // The card's date is built here from the saved timeMs, in this pattern and the system time
        // zone.
        String date = DateTimeFormatter.ofPattern("MMM d, HH:mm")
                .format(Instant.ofEpochMilli(Long.parseLong(time.group(1))).atZone(ZoneId.systemDefault()));
        game.play("/wynnmapview 30 -40", "tick");
        // With the map centred on the photo, the mouse at 213,120 hovers it and the card appears;
        // at 100,60 it does not.
        assertTrue(game.play("render 213 120").contains(date));
        assertFalse(game.play("render 100 60").contains(date));
    }
}
