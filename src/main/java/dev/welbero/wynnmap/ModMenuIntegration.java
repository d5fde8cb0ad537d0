package dev.welbero.wynnmap;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.welbero.wynnmap.config.WynnmapConfigScreen;

/**
 * Wires the config screen into Mod Menu's settings button.
 */
public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Mod Menu passes the parent screen to the factory, so WynnmapConfigScreen must have a
        // constructor that takes it.
        return WynnmapConfigScreen::new;
    }
}
