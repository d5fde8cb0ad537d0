package dev.welbero.wynnmap.poi;

import dev.welbero.wynnmap.util.ColorUtil;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A point of interest on the map. {@code hasY} is false when only the x and z
 * coordinates are known.
 */
public record Poi(String name, String typeKey, int x, int y, int z, boolean hasY, String iconKey) {

    /**
     * No iconKey; PoiIcons then falls back to the waypoint style or the type key.
     */
    public Poi(String name, String typeKey, int x, int y, int z, boolean hasY) {
        this(name, typeKey, x, y, z, hasY, null);
    }

    /**
     * Keyed by the raw typeKey, so keys differing only in case are cached separately and may get
     * different fallback labels.
     */
    private static final Map<String, String> LABEL_CACHE = new ConcurrentHashMap<>();

    public static String labelFor(String typeKey) {
        return LABEL_CACHE.computeIfAbsent(typeKey, Poi::computeLabel);
    }

    private static String computeLabel(String typeKey) {
        String key = typeKey.toLowerCase(Locale.ROOT);
        if (key.equals("waypoint")) {
            return "Waypoint";
        }
        // Chest collectibles keyed by tier.
        if (key.startsWith("chest_t")) {
            // The last character is the tier, e.g. "chest_t3" gives "Chest Tier 3".
            return "Chest Tier " + key.charAt(key.length() - 1);
        }
        if (key.equals("death_point")) {
            return "Death Point";
        }
        if (key.equals("chat_pin")) {
            return "Chat Pin";
        }
        if (key.equals("loot_camp")) {
            return "Lootrun Camp";
        }
        // Name the known gathering professions; fall back for the rest.
        if (key.startsWith("gather_")) {
            String prof = key.substring("gather_".length());
            return switch (prof) {
                case "mining" -> "Mining Node";
                case "woodcutting" -> "Woodcutting Node";
                case "fishing" -> "Fishing Node";
                case "farming" -> "Farming Node";
                default -> "Gathering Node";
            };
        }
        // Keys of the form "Category_name": drop the category prefix and split
        // camelCase into words.
        String base = typeKey;
        // This fallback uses the original-case key because the word split needs the capitals. Only
        // the first underscore splits, and a leading underscore keeps the whole key. Example:
        // "Merchant_potionSeller" gives "Potion Seller Merchant", and "Profession_alchemism" gives
        // "Alchemism Station".
        String prefix = null;
        int underscore = base.indexOf('_');
        if (underscore > 0) {
            prefix = base.substring(0, underscore);
            base = base.substring(underscore + 1);
        }
        // Inserts a space only where a capital follows a lowercase letter or digit, so a run of
        // capitals stays joined.
        String words = base.replaceAll("(?<=[a-z0-9])(?=[A-Z])", " ");
        if (!words.isEmpty()) {
            words = Character.toUpperCase(words.charAt(0)) + words.substring(1);
        }
        // The prefix match is case-sensitive, unlike the lowercase checks above.
        if ("Merchant".equals(prefix)) {
            return words + " Merchant";
        }
        if ("Profession".equals(prefix)) {
            return words + " Station";
        }
        // Other categories are labelled with the bare words.
        return words;
    }

    /**
     * Zoom level at which a marker begins to appear; 0 means it shows at any zoom.
     * {@link #zoomAlpha} fades markers in above this level.
     */
    public static double minZoomFor(String typeKey) {
        String key = typeKey.toLowerCase(Locale.ROOT);
        // Chest tiers are exact keys. The other categories match by prefix and are checked in
        // order.
        if (key.equals("chest_t1") || key.equals("chest_t2")) {
            return 0.8;
        }
        if (key.equals("chest_t3") || key.equals("chest_t4")) {
            return 0.28;
        }
        if (key.startsWith("merchant_") || key.startsWith("npc_") || key.startsWith("profession_")) {
            return 0.8;
        }
        if (key.startsWith("gather_")) {
            return 1.0;
        }
        return 0.0;
    }

    /**
     * Fade alpha for a marker at {@code zoom}, from 0 (unseen) at {@link #minZoomFor}
     * to 1 once fully visible. Returns 1 for markers that show from the start.
     */
    public static float zoomAlpha(String typeKey, double zoom) {
        double min = minZoomFor(typeKey);
        if (min <= 0.0) {
            return 1.0f;
        }
        // Fade band: min 0.8 gives full = 1.0 (1.12 capped), so zoom 0.9 gives alpha 0.5. Min 0.28
        // gives full = 0.392. For min 1.0, full equals min, so the fade is a hard switch at 1.0.
        double full = Math.min(min * 1.4, 1.0);
        if (zoom >= full) {
            return 1.0f;
        }
        // Below min the ratio is negative, or -Infinity when full equals min, and is clamped to 0.
        return (float) Math.max(0.0, (zoom - min) / (full - min));
    }

    public static int colorFor(String typeKey) {
        String key = typeKey.toLowerCase(Locale.ROOT);
        int base;
        // Exact gathering keys must come before the "gather_" prefix branch, or they would all get
        // the shared shade.
        if (key.equals("waypoint")) {
            base = -10929;
        } else if (key.equals("chest_t1")) {
            base = -6381922;
        } else if (key.equals("chest_t2")) {
            base = -10044566;
        } else if (key.equals("chest_t3")) {
            base = -12409355;
        } else if (key.equals("chest_t4")) {
            base = -5552196;
        } else if (key.equals("loot_camp")) {
            base = -30107;
        } else if (key.equals("gather_mining")) {
            base = -7297874;
        } else if (key.equals("gather_woodcutting")) {
            base = -7508381;
        } else if (key.equals("gather_fishing")) {
            base = -11549705;
        } else if (key.equals("gather_farming")) {
            base = -2300043;
        } else if (key.startsWith("gather_")) {
            // Other gathering keys share the default shade.
            base = -4342339;
        } else if (key.startsWith("content_")) {
            base = -1739917;
        } else if (key.startsWith("merchant_")) {
            base = -8271996;
        } else if (key.startsWith("npc_")) {
            base = -10177034;
        } else if (key.startsWith("profession_")) {
            base = -18611;
        } else if (key.startsWith("special_")) {
            base = -4560696;
        } else {
            base = -4342339;
        }
        // Hash the exact key (not the category) so distinct keys within a category
        // get slightly different brightness.
        float variation = 0.85f + (Math.floorMod(typeKey.hashCode(), 7)) * 0.05f;
        // floorMod keeps the bucket in 0..6 even for a negative hash, so variation runs from 0.85
        // to 1.15 in 0.05 steps. The key is not lowercased, so case changes the shade.
        return ColorUtil.scale(base, variation);
    }
}
