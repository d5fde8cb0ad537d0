/*
 * Holds the minimap and world-map settings as public fields on one shared instance, built by the
 * first get() call from wynnmap.json in the loader's config directory. Loading parses with Gson
 * and then sanitizes; a missing, empty, unreadable or malformed file falls back to a fresh default
 * instance. Callers change fields directly and must call save to persist them, which rewrites the
 * file as pretty-printed JSON through SafeWrite.
 */
package dev.welbero.wynnmap.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.welbero.wynnmap.util.SafeWrite;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3532;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WynnmapConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("wynnmap");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static WynnmapConfig instance;

    /**
     * isLeft and isTop tell whether offsetX and offsetY count from the left and top screen edges
     * or from the right and bottom ones.
     */
    public enum Corner {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT;

        public boolean isLeft() {
            return this == TOP_LEFT || this == BOTTOM_LEFT;
        }

        public boolean isTop() {
            return this == TOP_LEFT || this == TOP_RIGHT;
        }
    }

    public enum Shape {
        SQUARE, CIRCLE
    }

    public enum PointerColor {
        WHITE(0xFFFFFFFF),
        GOLD(0xFFFFD54F),
        CYAN(0xFF4DD0E1),
        RED(0xFFEF5350),
        GREEN(0xFF66BB6A),
        MAGENTA(0xFFBA68C8);

        /**
         * Colour with alpha in the top byte; every constant here is fully opaque (0xFF).
         */
        public final int argb;

        PointerColor(int argb) {
            this.argb = argb;
        }
    }

    /** How strict chest chains are. */
    public enum ChestChain {
        OFF, SAME_TIER, SAME_OR_HIGHER, ANY_CHEST;

        /**
         * Short and long display labels; the switch expressions must cover every constant, so a
         * new constant without labels fails to compile.
         */
        public String shortLabel() {
            return switch (this) {
                case OFF -> "Off";
                case SAME_TIER -> "Same";
                case SAME_OR_HIGHER -> "Same+";
                case ANY_CHEST -> "Any";
            };
        }

        public String fullLabel() {
            return switch (this) {
                case OFF -> "Off";
                case SAME_TIER -> "Same tier";
                case SAME_OR_HIGHER -> "Same or higher tier";
                case ANY_CHEST -> "Any tier";
            };
        }
    }

    /**
     * Field initializers are the defaults; Gson builds through the no-argument constructor, so
     * keys absent from the file keep these values.
     */
    public boolean visible = true;
    public Corner corner = Corner.TOP_LEFT;
    public int offsetX = 8;
    public int offsetY = 8;
    public int size = 128;
    public double zoom = 1.0;
    public Shape shape = Shape.SQUARE;
    public boolean rotateWithPlayer = false;
    public boolean autoZoom = true;
    public boolean immersionMode = false;
    /** Hide plants (on by default). */
    public boolean hidePlants = true;
    /** Scale of the world-map marker icons. */
    public double worldMarkerScale = 1.0;
    /** Draw clouds on the world map. */
    public boolean worldMapClouds = true;
    public boolean cloudRevealFade = true;
    public boolean afkScreensaver = true;
    /** Track the player's deaths. */
    public boolean trackDeaths = true;
    /** Keep photos at full resolution. */
    public boolean photoHighRes = true;
    public PointerColor pointerColor = PointerColor.WHITE;
    public double pointerScale = 1.0;

    public boolean territoryHud = true;
    /** Show the player's coordinates. */
    public boolean coordinateDisplay = true;
    /** How strict chest chains are. */
    public ChestChain chestChain = ChestChain.SAME_TIER;
    /** Chest chain setting for the last chain; never OFF. */
    public ChestChain lastChestChain = ChestChain.SAME_OR_HIGHER;

    public boolean territoryOverlay = false;

    public boolean minimapTerritories = false;

    /**
     * Give the fullscreen world map over to Wynntils when it is present.
     */
    public boolean yieldToWynntils = true;

    /** Whether the one-time Wynntils notice has been shown. */
    public boolean wynntilsNoticeShown = false;

    public static WynnmapConfig get() {
        // Loaded once; afterwards every caller shares and mutates this same object.
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("wynnmap.json");
    }

    private static WynnmapConfig load() {
        try {
            if (Files.isRegularFile(file())) {
                // Gson returns null for an empty file or one holding only JSON null, which falls
                // through to defaults.
                WynnmapConfig config = GSON.fromJson(Files.readString(file()), WynnmapConfig.class);
                if (config != null) {
                    return config.sanitize();
                }
            }
        } catch (Exception e) {
            // Read and parse failures are only logged; the bad file stays on disk until the next
            // save overwrites it.
            LOGGER.warn("Failed to load minimap config, using defaults", e);
        }
        return new WynnmapConfig();
    }

    public WynnmapConfig sanitize() {
        // Clamps numbers into fixed ranges, the same ones the position screen uses for size and
        // offsets, and replaces null enums, which Gson yields for explicit nulls or unknown
        // constant names.
        size = class_3532.method_15340(size, 64, 256);
        zoom = class_3532.method_15350(zoom, 0.5, 4.0);
        worldMarkerScale = class_3532.method_15350(worldMarkerScale, 0.5, 3.0);
        offsetX = class_3532.method_15340(offsetX, 0, 128);
        offsetY = class_3532.method_15340(offsetY, 0, 128);
        if (corner == null) corner = Corner.TOP_LEFT;
        if (shape == null) shape = Shape.SQUARE;
        if (pointerColor == null) pointerColor = PointerColor.WHITE;
        if (chestChain == null) chestChain = ChestChain.SAME_TIER;
        if (lastChestChain == null || lastChestChain == ChestChain.OFF) lastChestChain = ChestChain.SAME_OR_HIGHER;
        pointerScale = class_3532.method_15350(pointerScale, 0.5, 2.0);
        return this;
    }

    public void save() {
        try {
            // Creates the config directory if needed; an I/O failure is logged and the in-memory
            // settings stay unchanged.
            Files.createDirectories(file().getParent());
            SafeWrite.writeString(file(), GSON.toJson(this));
        } catch (IOException e) {
            LOGGER.warn("Failed to save minimap config", e);
        }
    }
}
