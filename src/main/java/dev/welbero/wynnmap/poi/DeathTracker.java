package dev.welbero.wynnmap.poi;

import dev.welbero.wynnmap.config.WynnmapConfig;
import dev.welbero.wynnmap.mixin.InGameHudAccessor;
import dev.welbero.wynnmap.util.ChatBadge;

import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_642;

/**
 * Tracks a "Death Point" POI where the player died. The point is added only once
 * the player is alive again and has moved more than eight blocks from the death site.
 */
public final class DeathTracker {

    /** Private-use glyph that appears in the death title. */
    private static final int DEATH_GLYPH_TITLE = 0xE003;
    /** Squared distance (blocks) the player must clear the death site before we place the waypoint. */
    private static final double CLEAR_DISTANCE_SQ = 8.0 * 8.0;

    private static boolean wasDead;
    private static boolean pendingDeath;
    private static int deathX;
    private static int deathY;
    private static int deathZ;

    private DeathTracker() {}

    public static void tick(class_310 client) {
        // With no player or world loaded, any pending death is dropped, so a site from before a
        // disconnect is never placed after rejoining.
        if (client.field_1724 == null || client.field_1687 == null) {
            wasDead = false;
            pendingDeath = false;
            return;
        }

        boolean enabled = WynnmapConfig.get().trackDeaths;
        // On Wynncraft a death is recognised by the glyph in the title; elsewhere
        // by the vanilla death state or zero health.
        boolean dead = onWynncraft(client)
                ? deathTitleShown(client)
                : client.field_1724.method_29504() || client.field_1724.method_6032() <= 0.0F;
        // Edge-triggered: only the first dead tick records the site, so lingering on the death
        // screen never overwrites it.
        boolean justDied = dead && !wasDead;

        // Deaths off the mapped area, or with tracking off, are not recorded, but a death already
        // pending is still placed after tracking is turned off.
        if (justDied && enabled
                && !WynncraftTerritories.get().isOffMap(client.field_1724.method_23317(), client.field_1724.method_23321())) {
            deathX = (int) Math.floor(client.field_1724.method_23317());
            deathY = (int) Math.floor(client.field_1724.method_23318());
            deathZ = (int) Math.floor(client.field_1724.method_23321());
            pendingDeath = true;
        }
        wasDead = dead;

        if (pendingDeath && !dead) {
            // Horizontal distance from the block centre; Y is ignored. Example: died in block
            // x=10, player at x=18.6, dz=0: dx=-8.1, 65.61 > 64, so the point is placed.
            double dx = deathX + 0.5 - client.field_1724.method_23317();
            double dz = deathZ + 0.5 - client.field_1724.method_23321();
            if (dx * dx + dz * dz > CLEAR_DISTANCE_SQ) {
                // Cleared before tracking so the point is added exactly once.
                pendingDeath = false;
                Poi deathPoint = new Poi("Death Point", "death_point", deathX, deathY, deathZ, true);
                WynncraftPois.get().track(deathPoint);
                client.field_1724.method_7353(
                        ChatBadge.message("Death point tracked - follow the gold beam back", class_124.field_1061), false);
            }
        }
    }

    /** Whether the connected server's address contains "wynncraft". */
    private static boolean onWynncraft(class_310 client) {
        class_642 server = client.method_1558();
        return server != null && server.field_3761 != null
                && server.field_3761.toLowerCase(Locale.ROOT).contains("wynncraft");
    }

    private static boolean deathTitleShown(class_310 client) {
        if (client.field_1705 == null) {
            return false;
        }
        class_2561 title = ((InGameHudAccessor) client.field_1705).wynnmap$getTitle();
        return title != null && title.getString().indexOf(DEATH_GLYPH_TITLE) >= 0;
    }
}
