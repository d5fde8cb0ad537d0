package dev.welbero.wynnmap.render;

import dev.welbero.wynnmap.config.WynnmapConfig;

import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/**
 * Auto-zoom for the minimap: when the player moves fast the minimap zooms out, and it settles back
 * once they slow down. Works by scaling the configured zoom.
 */
public final class AutoZoom {
    /** Below this horizontal speed (blocks/sec) the factor stays 1.0. */
    private static final double SPEED_LOW = 8.0;
    /** At/above this speed the factor reaches its floor. */
    private static final double SPEED_HIGH = 16.0;
    /** Hysteresis: while not zoomed out, the speed must exceed SPEED_LOW by this much before zooming out. */
    private static final double ENTRY_HYSTERESIS = 1.0;
    /** Maximum zoom-out: displayed zoom never drops below (config zoom * this). */
    private static final double MIN_FACTOR = 0.5;
    /** Speed cap, in blocks/sec; faster samples are treated as position jumps and ignored. */
    private static final double MAX_PLAUSIBLE_SPEED = 80.0;
    /** Dead band in factor space: the target only moves once it changes by more than this. */
    private static final double TARGET_DEAD_BAND = 0.02;

    private static double lastX, lastZ;
    private static boolean hasLast;

    private static double smoothedSpeed;
    /** Where the factor is heading; only moves when the raw value clears the dead band. */
    private static double target = 1.0;
    /** Current factor, approaching {@link #target} each frame. */
    private static double factor = 1.0;

    /** Eased base zoom — chases the config value instead of snapping between settings. */
    private static double displayedBase = Double.NaN;

    private static long lastFrameMs;

    private AutoZoom() {}

    /**
     * Game tick: an exponential moving average of the horizontal speed. It only moves the zoom
     * target; the animation toward that target runs per frame in {@link #frameUpdate}.
     */
    public static void tick(class_310 client) {
        // Without a player or world, all state resets so the next position is not differenced
        // against one from another world.
        if (client.field_1724 == null || client.field_1687 == null) {
            hasLast = false;
            smoothedSpeed = 0.0;
            target = 1.0;
            factor = 1.0;
            return;
        }
        double x = client.field_1724.method_23317();
        double z = client.field_1724.method_23321();
        if (hasLast) {
            // Ticks run at 20 per second, so blocks per tick times 20 gives blocks per second; 0.5
            // blocks in one tick is 10 blocks/sec.
            double speed = Math.hypot(x - lastX, z - lastZ) * 20.0;
            if (speed <= MAX_PLAUSIBLE_SPEED) {
                // Each sample moves the average 10% of the way. A rejected jump still updates
                // lastX/lastZ below, so one teleport costs a single sample.
                smoothedSpeed += (speed - smoothedSpeed) * 0.10;
            }
        }
        lastX = x;
        lastZ = z;
        hasLast = true;

        // Move the target only when the raw value has clearly left the current one's band
        // (hysteresis against flapping on speeds near SPEED_LOW/SPEED_HIGH).
        double t = class_3532.method_15350((smoothedSpeed - SPEED_LOW) / (SPEED_HIGH - SPEED_LOW), 0.0, 1.0);
        // This maps speed linearly onto [MIN_FACTOR, 1]. A smoothed speed of 12 gives t = 0.5 and
        // a raw target of 0.75; 16 or more gives 0.5.
        double rawTarget = 1.0 - t * (1.0 - MIN_FACTOR);
        // While not zoomed out, stay exactly at 1.0 until the speed clears the entry threshold.
        if (target == 1.0 && smoothedSpeed < SPEED_LOW + ENTRY_HYSTERESIS) rawTarget = 1.0;
        // The end-point clauses let the target land exactly on 1.0 or MIN_FACTOR even when the
        // last step is inside the dead band.
        if (Math.abs(rawTarget - target) > TARGET_DEAD_BAND || (t == 0.0 && target != 1.0) || (t == 1.0 && target != MIN_FACTOR)) {
            target = rawTarget;
        }
    }

    /**
     * Per frame: animates the factor toward its target via exponential smoothing (time constant
     * 250 ms), and eases the displayed base zoom toward the configured zoom.
     */
    public static void frameUpdate() {
        long now = class_156.method_658();
        // The 100 ms cap keeps the first frame (lastFrameMs is 0) or a long stall from jumping. A
        // 16 ms frame covers about 6% of the remaining distance.
        double deltaMs = Math.min(100L, now - lastFrameMs);
        lastFrameMs = now;
        if (factor != target) {
            factor += (target - factor) * (1.0 - Math.exp(-deltaMs / 250.0));
            // Snap the last fraction so the animation ends.
            if (Math.abs(target - factor) < 0.002) factor = target;
        }
        // Ease the displayed base toward the configured zoom so zoom steps glide instead of jumping.
        double configZoom = WynnmapConfig.get().zoom;
        // NaN marks the first frame, so the base starts at the config zoom instead of easing up
        // from zero.
        if (Double.isNaN(displayedBase)) displayedBase = configZoom;
        if (displayedBase != configZoom) {
            displayedBase += (configZoom - displayedBase) * (1.0 - Math.exp(-deltaMs / 130.0));
            if (Math.abs(configZoom - displayedBase) < 0.004) displayedBase = configZoom;
        }
    }

    /** Whether the zoom is still changing (factor, base zoom, or the minimap's peek transition). */
    public static boolean animating() {
        return factor != target
                || displayedBase != WynnmapConfig.get().zoom
                || MinimapHud.peekTransitioning();
    }

    /** The zoom the renderer should use: the eased base zoom scaled by the auto-zoom factor. */
    public static double effectiveZoom(WynnmapConfig config) {
        double base = Double.isNaN(displayedBase) ? config.zoom : displayedBase;
        // The 0.35 floor still applies when the config zoom times MIN_FACTOR would go lower.
        double zoomed = config.autoZoom ? Math.max(0.35, base * factor) : base;
        // Scaled further by the minimap's peek zoom factor.
        return zoomed * MinimapHud.peekZoomFactor();
    }
}
