/*
 * Keeps an in-memory set of guild territory rectangles downloaded as JSON from a Wynncraft API
 * endpoint, and answers lookups by name, by point and by world section. The client calls tick
 * repeatedly. It decides whether the mod is active, records the last on-map position and, at most
 * once per refresh interval, starts loadAsync on a background thread. That load takes its JSON
 * from one source: a cache file younger than 15 seconds, else a network fetch that rewrites the
 * cache, else a cache file of any age. It then parses the JSON, derives overall bounds and posts
 * one task through class_310.method_1551().execute that replaces the list, the name map and the
 * bounds together.
 */
package dev.welbero.wynnmap.poi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.welbero.wynnmap.config.WynnmapConfig;
import dev.welbero.wynnmap.util.ColorUtil;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_642;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WynncraftTerritories {
    private static final Logger LOGGER = LoggerFactory.getLogger("wynnmap");
    /**
     * The endpoint can be replaced with the wynnmap.territoriesUrl system property, which is read
     * once when the class loads.
     */
    private static final String URL = System.getProperty("wynnmap.territoriesUrl", "https://api.wynncraft.com/v3/guild/list/territory");
    /**
     * Used as the reload interval while the territoryOverlay setting is on, and also as the
     * maximum age of a cache file that readCacheIfFresh accepts.
     */
    private static final long ACTIVE_REFRESH_MS = 15_000;
    private static final long PASSIVE_REFRESH_MS = 5 * 60_000;

    private static final WynncraftTerritories INSTANCE = new WynncraftTerritories();

    public static WynncraftTerritories get() {
        return INSTANCE;
    }

    /**
     * Missing JSON keys become "" or 0 in parse.
     */
    public record Resource(String type, int generation, int stored, int limit) {
    }

    /**
     * Coordinates are normalised in parse so that min is never greater than max. The color comes
     * from the guild name, and links and resources are immutable copies.
     */
    public record Territory(
            String name,
            String guild,
            String prefix,
            int minX,
            int minZ,
            int maxX,
            int maxZ,
            int color,
            boolean hq,
            List<String> links,
            String treasury,
            String defences,
            long acquiredMs,
            List<Resource> resources
    ) {
        /**
         * Divides by 2.0 so an odd sum keeps its half: minX 0 and maxX 5 give 2.5.
         */
        public double centerX() {
            return (minX + maxX) / 2.0;
        }

        public double centerZ() {
            return (minZ + maxZ) / 2.0;
        }

        /**
         * Returns "" when the acquisition time is unknown (0). Math.max clamps a timestamp in the
         * future to 0 minutes. For example, 1530 minutes gives 1 day and (1530 % 1440) / 60 = 1
         * hour, so "1d 1h". 90 minutes gives "1h 30m", and 45 minutes gives "45m".
         */
        public String heldFor() {
            if (acquiredMs <= 0) {
                return "";
            }
            long minutes = Math.max(0, (System.currentTimeMillis() - acquiredMs) / 60_000);
            long days = minutes / (24 * 60);
            long hours = (minutes % (24 * 60)) / 60;
            if (days > 0) {
                return days + "d " + hours + "h";
            }
            if (hours > 0) {
                return hours + "h " + (minutes % 60) + "m";
            }
            return (minutes % 60) + "m";
        }
    }

    /**
     * Every edge is inclusive.
     */
    public record MapBounds(int minX, int minZ, int maxX, int maxZ) {
        public boolean contains(double x, double z) {
            return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
        }
    }

    public enum Area {
        MAINLAND, VOID
    }

    /**
     * Widens the loaded mainland bounds by this many blocks on every side in areaAt.
     */
    public static final int EDGE_MARGIN = 512;

    /**
     * Fixed rectangle that areaAt checks before the mainland bounds, so it wins wherever the two
     * overlap.
     */
    public static final MapBounds VOID_BOUNDS = new MapBounds(13500, -4980, 14739, -3300);

    /**
     * Written only inside the task posted to the client executor. The copy-on-write list lets
     * other threads iterate a consistent snapshot while a reload replaces the contents.
     */
    private final List<Territory> territories = new CopyOnWriteArrayList<>();
    private volatile Map<String, Territory> byName = Map.of();
    /**
     * Stays null until a load yields at least one territory. An empty result keeps the previous
     * bounds.
     */
    private volatile MapBounds bounds;
    /**
     * NaN means no position has been recorded yet, which makes lastOnMapPosition return null.
     */
    private double lastOnMapX = Double.NaN;
    private double lastOnMapZ;

    private volatile boolean loaded;
    private volatile boolean loading;
    /**
     * Starts at 0, so the first active tick always starts a load.
     */
    private long lastLoadStartMs;
    private boolean active;

    private WynncraftTerritories() {
    }

    public boolean isActive() {
        return active;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns the live list, so callers see later reloads without asking again.
     */
    public List<Territory> territories() {
        return territories;
    }

    public Territory byName(String name) {
        return byName.get(name);
    }

    /**
     * Linear scan with inclusive edges. If rectangles overlap, the first one in list order wins.
     * Returns null when no rectangle covers the point.
     */
    public Territory territoryAt(double x, double z) {
        for (Territory territory : territories) {
            if (x >= territory.minX() && x <= territory.maxX()
                    && z >= territory.minZ() && z <= territory.maxZ()) {
                return territory;
            }
        }
        return null;
    }

    public MapBounds bounds() {
        return bounds;
    }

    /**
     * Allocates a new two-element array on each call.
     */
    public double[] lastOnMapPosition() {
        return Double.isNaN(lastOnMapX) ? null : new double[]{lastOnMapX, lastOnMapZ};
    }

    /** Which world section a position lies in, or null when unclassifiable / off-world. */
    public Area areaAt(double x, double z) {
        // With mainland bounds minX 0, the margin makes x = -512 MAINLAND and x = -513 null.
        // MAINLAND is never returned before bounds exist.
        if (VOID_BOUNDS.contains(x, z)) return Area.VOID;
        MapBounds b = bounds;
        if (b != null && x >= b.minX() - EDGE_MARGIN && x <= b.maxX() + EDGE_MARGIN
                && z >= b.minZ() - EDGE_MARGIN && z <= b.maxZ() + EDGE_MARGIN) {
            return Area.MAINLAND;
        }
        return null;
    }

    public MapBounds boundsFor(Area area) {
        // May return null for MAINLAND until a load has produced bounds.
        return area == Area.VOID ? VOID_BOUNDS : bounds;
    }

    /** Whether a position lies outside the known world. */
    public boolean isOffMap(double x, double z) {
        // Outside Wynncraft, or before the first load with territories, nothing is treated as
        // off-map.
        if (!active || bounds == null) {
            return false;
        }
        return areaAt(x, z) == null;
    }

    public void tick(class_310 client) {
        // Computed first so that the isOffMap check below uses this tick's value.
        active = computeActive(client);
        // Reads the position from client.field_1724 and stores it only while it is on the map.
        // Once the player leaves the known world, lastOnMapPosition keeps the last good spot.
        if (active && client.field_1724 != null && bounds != null
                && !isOffMap(client.field_1724.method_23317(), client.field_1724.method_23321())) {
            lastOnMapX = client.field_1724.method_23317();
            lastOnMapZ = client.field_1724.method_23321();
        }
        if (active) {
            long interval = WynnmapConfig.get().territoryOverlay ? ACTIVE_REFRESH_MS : PASSIVE_REFRESH_MS;
            // The interval is measured from the start of the previous load, so a failed load also
            // waits a full interval before the next try.
            if (!loading && System.currentTimeMillis() - lastLoadStartMs > interval) {
                // Set here, on the tick thread, before the task starts, so the next tick cannot
                // start a second load. The background task clears it in its finally block.
                loading = true;
                lastLoadStartMs = System.currentTimeMillis();
                loadAsync();
            }
        }
    }

    private static boolean computeActive(class_310 client) {
        // Inactive while client.field_1687 is null.
        if (client.field_1687 == null) {
            return false;
        }
        // The wynnmap.forceWynncraft property skips the server-name and world checks below.
        if (Boolean.getBoolean("wynnmap.forceWynncraft")) {
            return true;
        }
        class_642 info = client.method_1558();
        // Needs the server entry's field_3761 text to contain "wynncraft" in any case, and
        // client.field_1687.method_27983() to equal class_1937.field_25179.
        return info != null && info.field_3761 != null
                && info.field_3761.toLowerCase(Locale.ROOT).contains("wynncraft")
                && client.field_1687.method_27983().equals(class_1937.field_25179);
    }

    private void loadAsync() {
        CompletableFuture.runAsync(() -> {
            try {
                // Sources are tried in order: fresh cache, network, then stale cache. A failed
                // fetch still lets an old cache file populate the map.
                String json = readCacheIfFresh();
                if (json == null) {
                    json = fetch();
                }
                if (json == null) {
                    json = readCache();
                }
                if (json == null) {
                    // Leaves the loaded flag and the current data as they are. The finally block
                    // still clears loading.
                    return;
                }
                List<Territory> parsed = parse(json);
                Map<String, Territory> names = new HashMap<>();
                for (Territory territory : parsed) {
                    names.put(territory.name(), territory);
                }
                MapBounds newBounds = null;
                if (!parsed.isEmpty()) {
                    // Seeded with the opposite extremes so that the first territory sets all four
                    // values.
                    int minX = Integer.MAX_VALUE;
                    int minZ = Integer.MAX_VALUE;
                    int maxX = Integer.MIN_VALUE;
                    int maxZ = Integer.MIN_VALUE;
                    for (Territory territory : parsed) {
                        minX = Math.min(minX, territory.minX());
                        minZ = Math.min(minZ, territory.minZ());
                        maxX = Math.max(maxX, territory.maxX());
                        maxZ = Math.max(maxZ, territory.maxZ());
                    }
                    newBounds = new MapBounds(minX, minZ, maxX, maxZ);
                }
                // The lambda below needs an effectively final copy.
                MapBounds finalBounds = newBounds;
                // All shared fields are written in one task on the client executor, so code on
                // that thread never sees the list and the name map from different loads.
                class_310.method_1551().execute(() -> {
                    territories.clear();
                    territories.addAll(parsed);
                    byName = Map.copyOf(names);
                    if (finalBounds != null) {
                        bounds = finalBounds;
                    }
                    loaded = true;
                });
                // Logged from the background thread, possibly before the posted task has run.
                LOGGER.info("Loaded {} Wynncraft territories", parsed.size());
            } catch (Exception e) {
                LOGGER.warn("Failed to load Wynncraft territories", e);
            } finally {
                loading = false;
            }
        });
    }

    private String fetch() {
        try {
            // Builds a new client on each fetch, with a 10-second connect timeout and a 20-second
            // request timeout.
            HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
            HttpRequest request = HttpRequest.newBuilder(URI.create(URL))
                    .header("User-Agent", "wynnmap-mod/1.0")
                    .timeout(Duration.ofSeconds(20))
                    .GET()
                    .build();
            HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
            // Only status 200 is accepted. A failure to write the cache is logged and the body is
            // still returned.
            if (response.statusCode() == 200) {
                try {
                    Files.createDirectories(cacheFile().getParent());
                    Files.writeString(cacheFile(), response.body());
                } catch (Exception e) {
                    LOGGER.warn("Failed to cache territories", e);
                }
                return response.body();
            }
            // Any other status falls through and returns null, so loadAsync moves on to the stale
            // cache.
            LOGGER.warn("Territory request returned status {}", response.statusCode());
        } catch (Exception e) {
            LOGGER.warn("Failed to fetch territories", e);
        }
        return null;
    }

    private String readCacheIfFresh() {
        try {
            Path file = cacheFile();
            if (Files.isRegularFile(file)
                    && System.currentTimeMillis() - Files.getLastModifiedTime(file).toMillis() < ACTIVE_REFRESH_MS) {
                return Files.readString(file);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Fallback that ignores the file's age. Any error yields null.
     */
    private String readCache() {
        try {
            Path file = cacheFile();
            if (Files.isRegularFile(file)) {
                return Files.readString(file);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static List<Territory> parse(String json) {
        List<Territory> result = new ArrayList<>();
        // If the root is not a JSON object, this throws out to the catch in loadAsync. A bad
        // individual entry is caught below and skipped, and the others still load. Each key of the
        // root object becomes a territory name.
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            try {
                JsonObject obj = entry.getValue().getAsJsonObject();
                JsonObject guild = obj.getAsJsonObject("guild");
                // A missing guild or a null name gives "Unclaimed", and that name also picks the
                // color.
                String guildName = guild != null && guild.has("name") && !guild.get("name").isJsonNull()
                        ? guild.get("name").getAsString() : "Unclaimed";
                String prefix = guild != null && guild.has("prefix") && !guild.get("prefix").isJsonNull()
                        ? guild.get("prefix").getAsString() : "";
                JsonObject location = obj.getAsJsonObject("location");
                // The start and end points may be any two opposite corners. Start (100, -50) and
                // end (20, 30) become minX 20, minZ -50, maxX 100, maxZ 30.
                int sx = location.getAsJsonArray("start").get(0).getAsInt();
                int sz = location.getAsJsonArray("start").get(1).getAsInt();
                int ex = location.getAsJsonArray("end").get(0).getAsInt();
                int ez = location.getAsJsonArray("end").get(1).getAsInt();
                boolean hq = obj.has("hq") && !obj.get("hq").isJsonNull() && obj.get("hq").getAsBoolean();
                List<String> links = new ArrayList<>();
                if (obj.has("links") && obj.get("links").isJsonArray()) {
                    for (JsonElement link : obj.getAsJsonArray("links")) {
                        links.add(link.getAsString());
                    }
                }
                String treasury = obj.has("treasury") && !obj.get("treasury").isJsonNull()
                        ? prettyEnum(obj.get("treasury").getAsString()) : "";
                String defences = obj.has("defences") && !obj.get("defences").isJsonNull()
                        ? prettyEnum(obj.get("defences").getAsString()) : "";
                long acquiredMs = 0;
                if (obj.has("acquired") && !obj.get("acquired").isJsonNull()) {
                    try {
                        // A timestamp that cannot be parsed leaves 0, which makes heldFor return
                        // "".
                        acquiredMs = Instant.parse(obj.get("acquired").getAsString()).toEpochMilli();
                    } catch (Exception ignored) {
                    }
                }
                List<Resource> resources = new ArrayList<>();
                if (obj.has("resources") && obj.get("resources").isJsonArray()) {
                    for (JsonElement element : obj.getAsJsonArray("resources")) {
                        // An element that is not an object throws here and drops the whole
                        // territory.
                        JsonObject resource = element.getAsJsonObject();
                        resources.add(new Resource(
                                resource.has("type") ? resource.get("type").getAsString() : "",
                                resource.has("generation") ? resource.get("generation").getAsInt() : 0,
                                resource.has("stored") ? resource.get("stored").getAsInt() : 0,
                                resource.has("limit") ? resource.get("limit").getAsInt() : 0));
                    }
                }
                result.add(new Territory(entry.getKey(), guildName, prefix,
                        Math.min(sx, ex), Math.min(sz, ez), Math.max(sx, ex), Math.max(sz, ez),
                        colorForGuild(guildName), hq, List.copyOf(links), treasury, defences,
                        acquiredMs, List.copyOf(resources)));
            } catch (Exception ignored) {
                // skip territories with unexpected structure
            }
        }
        return result;
    }

    /**
     * Each underscore becomes a space, and only the first letter of each word is upper-cased:
     * "VERY_HIGH" becomes "Very High".
     */
    private static String prettyEnum(String value) {
        StringBuilder out = new StringBuilder(value.length());
        boolean upper = true;
        for (char c : value.toCharArray()) {
            if (c == '_') {
                out.append(' ');
                upper = true;
            } else {
                out.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
                upper = false;
            }
        }
        return out.toString();
    }

    private static int colorForGuild(String guild) {
        // Deterministic per name, so a guild keeps its color across reloads. The hue comes from
        // the non-negative hash mod 360. The saturation runs from 0.55 to 0.90 using hash bits 9
        // to 14. Alpha is forced to opaque. For a hash of 725, the hue is 5/360, and bits 9 to 14
        // equal 1, which gives a saturation of about 0.556.
        int h = guild.hashCode();
        float hue = ((h & 0x7fffffff) % 360) / 360f;
        float sat = 0.55f + (((h >>> 9) & 0x3f) / 63f) * 0.35f;
        return 0xFF000000 | (ColorUtil.hsvToRgb(hue, sat, 0.95f) & 0xffffff);
    }

    private Path cacheFile() {
        // Stored under the game directory. fetch creates the parent directory before writing.
        return FabricLoader.getInstance().getGameDir().resolve("wynnmap").resolve("wynncraft_territories.json");
    }
}
