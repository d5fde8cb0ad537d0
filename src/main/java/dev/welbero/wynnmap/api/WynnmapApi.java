package dev.welbero.wynnmap.api;

import dev.welbero.wynnmap.map.MapManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Public API
 * Integration API for other mods.
 */
public final class WynnmapApi {
    private static final List<WorldMapLayer> LAYERS = new ArrayList<>();
    /**
     * Callers get this read-only view. Only registerWorldMapLayer can change the list, and the
     * view also shows layers registered later.
     */
    private static final List<WorldMapLayer> LAYERS_VIEW = Collections.unmodifiableList(LAYERS);

    private WynnmapApi() {}

    /**
     * Adds a layer that draws on the fullscreen world map.
     */
    public static void registerWorldMapLayer(WorldMapLayer layer) {
        // Layers keep their registration order. Registering the same layer twice stores it twice.
        LAYERS.add(layer);
    }

    /**
     * Returns an unmodifiable view of all layers that draw on the fullscreen world map.
     */
    public static List<WorldMapLayer> worldMapLayers() {
        return LAYERS_VIEW;
    }

    /** The directory of the current map. */
    public static Path currentMapDirectory() {
        return MapManager.get().directory();
    }
}
