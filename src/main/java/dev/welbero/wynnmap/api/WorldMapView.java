package dev.welbero.wynnmap.api;

/**
 * Public API
 * The live view of the world map and its coordinate conversions.
 *
 * <p>Layers should derive positions each frame from the passed view rather than caching
 * screen positions, since the camera can move.
 */
public interface WorldMapView {
    /**
     * Screen X for a world X at the current camera; recompute it each frame, because panning and
     * zoom change it.
     */
    double screenX(double worldX);

    double screenY(double worldZ);

    /** World coordinate under a screen position (inverse of {@link #screenX}). */
    double worldX(double screenX);

    /**
     * Inverse of screenY: the world Z under a screen Y.
     */
    double worldZ(double screenY);

    /** Current zoom. */
    double zoom();

    int screenWidth();

    int screenHeight();
}
