package dev.welbero.wynnmap;

import dev.welbero.wynnmap.config.WynnmapConfig;
import dev.welbero.wynnmap.map.MapManager;
import dev.welbero.wynnmap.poi.WynncraftPois;
import dev.welbero.wynnmap.util.ChatBadge;
import dev.welbero.wynnmap.util.WynntilsCompat;

import net.minecraft.class_124;
import net.minecraft.class_310;

/**
 * First-run onboarding. Currently: when Wynntils is also installed and the
 * Wynnmap minimap is yielding to the active Wynntils minimap, explain in chat
 * how to switch. Shown once (persisted via wynntilsNoticeShown).
 */
public final class Onboarding {
    // Give the map and markers time to finish loading before judging.
    private static final int READY_DELAY_TICKS = 100; // 5s
    /**
     * Counts consecutive ready ticks. It drops back to zero whenever the player, map or markers
     * are not ready, so the 100-tick wait starts over.
     */
    private static int readyTicks;

    private Onboarding() {}

    public static void tick(class_310 client) {
        if (!WynnmapClient.WYNNTILS_LOADED) {
            return;
        }
        WynnmapConfig config = WynnmapConfig.get();
        if (config.wynntilsNoticeShown) {
            return;
        }
        if (client.field_1724 == null || !MapManager.get().isActive()
                || !WynncraftPois.get().isActive()) {
            readyTicks = 0;
            return;
        }
        // With pre-increment, the check below first runs on the 100th consecutive ready tick.
        if (++readyTicks < READY_DELAY_TICKS) {
            return;
        }
        // If the yield is not in effect, nothing is marked as shown, so this check repeats on
        // every later ready tick and the notice can still appear later.
        if (config.yieldToWynntils && config.visible && WynntilsCompat.minimapActive()) {
            // The flag is set and saved along with the message, so the notice appears at most once
            // across sessions.
            config.wynntilsNoticeShown = true;
            client.field_1724.method_7353(ChatBadge.message(
                    "Wynntils detected: the Wynnmap minimap stepped aside so you don't get two. "
                            + "Disable the Wynntils minimap (or this yield in Wynnmap's settings) "
                            + "to use this one.",
                    class_124.field_1080), false);
            config.save();
        }
    }
}
