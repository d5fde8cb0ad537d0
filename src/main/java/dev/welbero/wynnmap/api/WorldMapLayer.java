package dev.welbero.wynnmap.api;

import net.minecraft.class_332;

/**
 * Public API
 *
 * A WorldMapLayer is a drawing callback for the fullscreen world map,
 * registered via {@link WynnmapApi#registerWorldMapLayer}. The view exposes helpers to convert
 * between world and screen coordinates at the current camera, so layers don't need
 * to know about the map's panning or zoom.
 */
public interface WorldMapLayer {
    /**
     * Draws this layer on the world map.
     */
    void render(class_332 context, WorldMapView view, int mouseX, int mouseY);

    /**
     * Called when a mouse button is pressed on the world map.
     * Returns true to consume the click.
     */
    default boolean mouseClicked(WorldMapView view, double mouseX, double mouseY, int button, boolean doubled) {
        // By default clicks are not consumed.
        return false;
    }
}
