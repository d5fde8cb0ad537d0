package dev.welbero.wynnmap.poi;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the POI icons bundled as textures under {@code textures/poi/} and caches
 * them by key. A key without a bundled icon resolves to null.
 */
public final class PoiIcons {

    private static final Logger LOGGER = LoggerFactory.getLogger("wynnmap");

    /** A loaded icon: its texture plus the source PNG dimensions. */
    public record Entry(class_2960 textureId, int frameWidth, int frameHeight,
                        int imageWidth, int imageHeight) {
        /** The on-screen size in pixels, halved until it fits inside {@code cap} on the longest axis. */
        public int[] drawSize(int cap) {
            // Halving only, so the result is not fitted exactly to cap: 64x32 with cap 16 gives
            // 16x8, and 48x48 with cap 32 gives 24x24. The loop stops once either side reaches 1,
            // so a cap below 1 cannot loop forever.
            int w = frameWidth, h = frameHeight;
            while (Math.max(w, h) > cap && w > 1 && h > 1) {
                w = Math.max(1, w / 2);
                h = Math.max(1, h / 2);
            }
            return new int[] {w, h};
        }
    }

    /**
     * Misses are cached as null. containsKey, not a null check on get, keeps them from being
     * looked up again until clear().
     */
    private static final Map<String, Entry> CACHE = new HashMap<>();

    private PoiIcons() {}

    /**
     * The icon for a specific POI, honouring its per-instance style: its
     * {@code iconKey}, a chosen waypoint icon, or falling back to the POI's
     * category icon.
     */
    public static Entry forPoi(Poi poi) {
        // Precedence: the instance's iconKey, then the waypoint's styled glyph, then the category
        // icon. Each step falls through when no texture is bundled.
        if (poi.iconKey() != null) {
            Entry icon = get(poi.iconKey());
            if (icon != null) return icon;
        }
        if (poi.typeKey().equals("waypoint")) {
            Waypoints.Style style = Waypoints.get().styleOf(poi);
            if (style != null) {
                Entry icon = get(style.iconTexture());
                if (icon != null) return icon;
            }
        }
        return get(poi.typeKey());
    }

    /** Returns the icon for a category key, or null if no icon is bundled for it. */
    public static Entry get(String typeKey) {
        // Mapped before the cache lookup, so "waypoint" and "wp_star" share one cache entry.
        if (typeKey.equals("waypoint")) {
            typeKey = "wp_star"; // waypoints default to the star unless styled otherwise
        }
        if (CACHE.containsKey(typeKey)) {
            return CACHE.get(typeKey);
        }
        Entry entry = load(typeKey);
        CACHE.put(typeKey, entry);
        return entry;
    }

    private static Entry load(String typeKey) {
        // Resource paths accept only lowercase letters, digits and "_.-", so other characters
        // become '_'. Keys differing only in case or in such characters read the same file.
        String safeName = typeKey.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
        class_2960 resourceId = class_2960.method_60655("wynnmap", "textures/poi/" + safeName + ".png");

        class_310 client = class_310.method_1551();
        Optional<class_3298> resource = client.method_1478().method_14486(resourceId);
        if (resource.isEmpty()) {
            return null; // no icon bundled for this key
        }

        try (InputStream in = resource.get().method_14482()) {
            class_1011 img = class_1011.method_4309(in);
            int imgWidth = img.method_4307();
            int imgHeight = img.method_4323();

            // A PNG taller than wide whose height is a multiple of its width is a
            // vertical stack of square frames; only the first frame is used.
            int frameWidth = imgWidth;
            // Example: 16x48 gives a 16x16 frame, while 16x40 (not a multiple) keeps the full
            // 16x40.
            int frameHeight = imgHeight > imgWidth && imgHeight % imgWidth == 0 ? imgWidth : imgHeight;

            // -Dwynnmap.dumpPoiIcons writes each loaded image to wynnmap/icon_dump/.
            if (Boolean.getBoolean("wynnmap.dumpPoiIcons")) {
                // The dump file is named by the raw typeKey, not the sanitised name.
                dump(typeKey, img);
            }

            // Registered under "poi/<name>" rather than the resource path. clear() releases by
            // this same id.
            class_2960 textureId = class_2960.method_60655("wynnmap", "poi/" + safeName);
            class_1043 texture = new class_1043(textureId::toString, img);
            // Upload the image to the texture.
            texture.method_4524();
            client.method_1531().method_4616(textureId, texture);

            // Both sizes are kept because a stacked PNG's frame is smaller than the whole image.
            return new Entry(textureId, frameWidth, frameHeight, imgWidth, imgHeight);
        } catch (IOException e) {
            LOGGER.warn("Failed to load POI icon {} from {}", typeKey, resourceId, e);
            // The null is cached by get(), so a failed icon is not retried until clear().
            return null;
        }
    }

    /** Pre-loads and counts the icons, for the startup log. */
    public static void warmup(List<String> types) {
        // Goes through get(), so warming up also fills the cache.
        int resolved = 0;
        for (String type : types) {
            if (get(type) != null) {
                resolved++;
            }
        }
        LOGGER.info("Resolved {}/{} POI icons from bundled assets", resolved, types.size());
    }

    /** Releases every loaded icon texture and empties the cache. */
    public static void clear() {
        class_310 client = class_310.method_1551();
        for (Entry entry : CACHE.values()) {
            // Cached misses hold no texture to release.
            if (entry != null) {
                client.method_1531().method_4615(entry.textureId());
            }
        }
        CACHE.clear();
    }

    /** Writes {@code img} as {@code icon_dump/<typeKey>.png} under the game directory for inspection. */
    private static void dump(String typeKey, class_1011 img) {
        try {
            Path dir = FabricLoader.getInstance().getGameDir().resolve("wynnmap").resolve("icon_dump");
            java.nio.file.Files.createDirectories(dir);
            img.method_4325(dir.resolve(typeKey + ".png").toFile());
        } catch (IOException e) {
            LOGGER.warn("Failed to dump POI icon {}", typeKey, e);
        }
    }
}
