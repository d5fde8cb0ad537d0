package dev.welbero.wynnmap.poi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.welbero.wynnmap.util.SafeWrite;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1109;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_642;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * In-memory store of Wynncraft map POIs, grouped by type. Loaded once per session from the
 * markers dataset, with a one-day on-disk cache and a bundled fallback.
 */
public final class WynncraftPois {
    private static final Logger LOGGER = LoggerFactory.getLogger("wynnmap");

    /** The exported POI dataset. */
    private static final String MARKERS_URL = System.getProperty("wynnmap.markersUrl",
            "https://markers.example/wynnmap_markers/main/pois.json");

    /** Auto-refetch the POI data at most once a day. */
    private static final long CACHE_TTL_MS = 86_400_000L;

    /** Stop tracking once within this many blocks (squared) of the target — ~5 blocks. */
    private static final double UNTRACK_DISTANCE_SQ = 25.0;

    /**
     * The instance is created eagerly and shared. All state lives on this one object.
     */
    private static final WynncraftPois INSTANCE = new WynncraftPois();

    public static WynncraftPois get() {
        return INSTANCE;
    }

    /**
     * Rebuilt in place by mergePois. Every key in it also appears in sortedTypes.
     */
    private final Map<String, List<Poi>> byType = new HashMap<>();
    /** Latest markers parsed from {@link #MARKERS_URL} (gather nodes sorted by level). */
    private Map<String, List<Poi>> apiByType = Map.of();
    /** Waypoint-store version the index was last built against, to lazily rebuild on edits. */
    private int lastWaypointVersion = -1;
    /** Chest-atlas version the index was last merged against; chest changes only re-merge. */
    private int lastChestVersion = -1;
    private List<String> sortedTypes = List.of();
    /** All POIs across every type, flattened once for proximity lookups. */
    private List<Poi> allPois = List.of();
    /** Each POI's city or village; absent = none. */
    private Map<Poi, WynncraftCities.City> cityByPoi = Map.of();
    /** Non-city places holding enough services to count as villages. */
    private List<WynncraftCities.City> villages = List.of();
    /** City-data version cityByPoi was assigned against; relabels lazily on city regeneration. */
    private int lastCityDataVersion;

    /** Type keys the user has hidden (persisted). */
    private final Set<String> hiddenTypes = new HashSet<>();
    /** POIs hidden for this session only (not persisted). */
    private final Set<Poi> sessionHidden = new HashSet<>();

    /** Cached list of the currently visible POIs; null = dirty (rebuilt on filter change / rebuild). */
    private List<Poi> visibleCache;

    /**
     * This is volatile because it is set on the client thread once apply finishes and may be read
     * elsewhere.
     */
    private volatile boolean loaded;
    private boolean fetchStarted;
    private boolean active;
    private Poi tracked;
    /** The POI most recently reached while tracking. */
    private Poi lastArrived;
    /**
     * This is wall-clock milliseconds from System.currentTimeMillis at arrival.
     */
    private long arrivedMs;
    /** Y the arrival beam is capped at: the target's Y when known, else the player's on-arrival Y. */
    private double arrivedY;

    private WynncraftPois() {
    }

    public boolean isActive() {
        return active;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public List<String> types() {
        return sortedTypes;
    }

    public List<Poi> poisOfType(String typeKey) {
        return byType.getOrDefault(typeKey, List.of());
    }

    public Poi tracked() {
        return tracked;
    }

    public void track(Poi poi) {
        tracked = poi;
        // Let the chest atlas know which POI is now being tracked.
        ChestAtlas.get().onTracked(poi);
    }

    public void stopTracking() {
        tracked = null;
    }

    public Poi lastArrived() {
        return lastArrived;
    }

    public long arrivedMs() {
        return arrivedMs;
    }

    /**
     * The Y the arrival beam is capped at. A tracked POI with a known Y caps it at the POI;
     * for one without a Y, the player's Y at the moment of arrival is frozen as the cap instead.
     */
    public double arrivedY() {
        return arrivedY;
    }

    /** Hides a POI for this session only. */
    public void hidePoi(Poi poi) {
        sessionHidden.add(poi);
        visibleCache = null;
    }

    /** Removes all session-only hides. */
    public void clearSessionHidden() {
        sessionHidden.clear();
        visibleCache = null;
    }

    public int sessionHiddenCount() {
        return sessionHidden.size();
    }

    public boolean isTypeVisible(String typeKey) {
        return !hiddenTypes.contains(typeKey);
    }

    public void setTypeVisible(String typeKey, boolean visible) {
        // remove and add report whether the set changed, so the file is only rewritten on a real
        // change.
        boolean changed = visible ? hiddenTypes.remove(typeKey) : hiddenTypes.add(typeKey);
        if (changed) {
            visibleCache = null;
            saveFilters();
        }
    }

    /** Shows every type and clears session-only hides. */
    public void showAll() {
        if (!hiddenTypes.isEmpty() || !sessionHidden.isEmpty()) {
            hiddenTypes.clear();
            sessionHidden.clear();
            visibleCache = null;
            saveFilters();
        }
    }

    /** Hides every type except waypoints. */
    public void hideAll() {
        // Only types currently in the index are hidden, so a type that appears later starts
        // visible.
        for (String type : sortedTypes) {
            if (!type.equals("waypoint")) {
                hiddenTypes.add(type);
            }
        }
        visibleCache = null;
        saveFilters();
    }

    /** Every POI across all types (for whole-map scans). */
    public List<Poi> allPois() {
        return allPois;
    }

    /** The city or village containing this POI, or null if it's in the wilderness. */
    public WynncraftCities.City cityOf(Poi poi) {
        return cityByPoi.get(poi);
    }

    /** Non-city places holding enough services to count as villages. */
    public List<WynncraftCities.City> villages() {
        return villages;
    }

    /** The POIs that are currently visible (type not hidden, not hidden for this session). Cached. */
    public List<Poi> visiblePois() {
        if (visibleCache == null) {
            List<Poi> out = new ArrayList<>();
            for (String type : sortedTypes) {
                if (!hiddenTypes.contains(type)) {
                    // This never returns null, because sortedTypes is built from byType's own keys
                    // in mergePois.
                    for (Poi poi : byType.get(type)) {
                        if (!sessionHidden.contains(poi)) {
                            out.add(poi);
                        }
                    }
                }
            }
            visibleCache = out;
        }
        return visibleCache;
    }

    /** Nearest POI of a type to a world position (XZ), or null. */
    public Poi findClosest(String typeKey, double x, double z) {
        Poi best = null;
        double bestD = Double.MAX_VALUE;
        for (Poi poi : poisOfType(typeKey)) {
            // Chests on cooldown or just opened nearby are spent and never win nearest.
            if (poi.typeKey().startsWith("chest_t")
                    && (ChestAtlas.get().isOnCooldown(poi)
                            || ChestAtlas.get().nearRecentOpen(poi))) {
                continue;
            }
            // Adding 0.5 measures to the block centre: a POI at x=10 is compared at 10.5.
            double dx = poi.x() + 0.5 - x;
            double dz = poi.z() + 0.5 - z;
            double d = dx * dx + dz * dz;
            if (d < bestD) {
                bestD = d;
                best = poi;
            }
        }
        return best;
    }

    public void tick(class_310 client) {
        active = computeActive(client);
        // City relabelling is checked on its own because city data can change without any waypoint
        // or chest change.
        if (loaded && WynncraftCities.get().dataVersion() != lastCityDataVersion) {
            reassignCities(); // cities just (re)generated -> relabel POI city membership
            visibleCache = null;
        }
        if (loaded && Waypoints.get().version() != lastWaypointVersion) {
            rebuildIndex(); // user edited their waypoints -> merge into the index
        } else if (loaded && ChestAtlas.get().version() != lastChestVersion) {
            // chest-only change: merge them in WITHOUT redoing the costly city assignment
            refreshLocalPois();
        }
        // The flag is set before the load starts, so a session loads at most once even when every
        // source fails. Only reload retries after that.
        if (active && !fetchStarted) {
            fetchStarted = true;
            loadAsync(client);
        }
        // No world (disconnected): drop any stale tracked POI rather than resuming it on the next join.
        if (client.field_1687 == null) {
            tracked = null;
        }
        // Drop the tracker once we're actually there, and record the arrival.
        if (tracked != null && client.field_1724 != null) {
            double dx = tracked.x() + 0.5 - client.field_1724.method_23317();
            double dz = tracked.z() + 0.5 - client.field_1724.method_23321();
            // A POI without a Y only needs the horizontal match; one with a Y must also be within 12 blocks vertically.
            boolean levelEnough = !tracked.hasY()
                    || Math.abs(tracked.y() - client.field_1724.method_23318()) <= 12.0;
            if (dx * dx + dz * dz <= UNTRACK_DISTANCE_SQ && levelEnough) {
                lastArrived = tracked;
                arrivedMs = System.currentTimeMillis();
                arrivedY = tracked.hasY() ? tracked.y() + 0.4 : client.field_1724.method_23318() + 0.2;
                client.method_1483().method_4873(class_1109.method_4757(class_3417.field_14709, 1.6f, 0.5f));
                tracked = null;
            }
        }
    }

    private static boolean computeActive(class_310 client) {
        if (client.field_1687 == null) {
            return false;
        }
        // The system property skips the server-name check, but a world is still required.
        if (Boolean.getBoolean("wynnmap.forceWynncraft")) {
            return true;
        }
        class_642 info = client.method_1558();
        // The server field is matched as a case-insensitive substring, and the world key must also
        // equal class_1937.field_25179.
        return info != null
                && info.field_3761 != null
                && info.field_3761.toLowerCase(Locale.ROOT).contains("wynncraft")
                && client.field_1687.method_27983().equals(class_1937.field_25179);
    }

    /**
     * Background-thread load: read the source (fresh cache -> network -> stale cache -> bundled),
     * parse, then hand the result to the main thread to install.
     */
    private void loadAsync(class_310 client) {
        CompletableFuture.runAsync(() -> {
            // Sweep any cache files from the previous multi-source layout before writing the new one.
            cleanupLegacyCaches();
            Map<String, List<Poi>> api = new HashMap<>();
            loadSource(api, MARKERS_URL, cacheFile(), "/assets/wynnmap/pois.json",
                WynncraftPois::parse, false);
            // An empty result means nothing could be read or parsed, so there is no new data to install.
            if (!api.isEmpty()) {
                // apply runs on the client thread through execute, so the index, filters and
                // caches are only mutated there, never from the loader thread.
                client.execute(() -> apply(api));
            }
        });
    }

    /**
     * Re-downloads the marker data, bypassing the fresh-cache check. If the download fails, the
     * stale cache and then the bundled resource are used instead; existing data is only replaced
     * when markers were actually parsed. The feedback message says whether the data came from the
     * network.
     */
    public void reload(class_310 client, Consumer<String> feedback) {
        CompletableFuture.runAsync(() -> {
            Map<String, List<Poi>> api = new HashMap<>();
            boolean fresh = loadSource(api, MARKERS_URL, cacheFile(),
                "/assets/wynnmap/pois.json", WynncraftPois::parse, true);
            client.execute(() -> {
                // When nothing could be read, the existing markers stay installed unchanged.
                if (api.isEmpty()) {
                    feedback.accept("Reload failed - no marker data (see log)");
                    return;
                }
                int total = apply(api);
                feedback.accept(fresh
                    ? "Redownloaded " + total + " markers"
                    : "Download failed - reloaded " + total + " markers from cache (see log)");
            });
        });
    }

    /**
     * Loads one data source into {@code into}: the cached copy when fresh (unless
     * {@code forceFetch}), else a network fetch (written back to the cache), else the stale cache,
     * then {@code bundled} as the last resort. Returns true only if a live network fetch happened
     * and its data parsed.
     */
    private boolean loadSource(Map<String, List<Poi>> into, String url, Path cache,
            String bundled, Function<String, Map<String, List<Poi>>> parser, boolean forceFetch) {
        String json = null;
        boolean fetched = false;
        if (!forceFetch) {
            // Fresh-within-TTL cache short-circuits the network entirely.
            json = readCacheIfFresh(cache);
        }
        if (json == null) {
            json = fetch(url, cache, parser);
            fetched = json != null;
        }
        if (json == null) {
            json = readCache(cache); // offline: fall back to any (even stale) cached copy
        }
        if (json == null && bundled != null) {
            json = readBundled(bundled); // no network and no cache: data shipped with the mod
        }
        if (json == null) {
            return false;
        }
        try {
            // The parser builds its whole map before any merging, so a parse failure leaves into
            // untouched and the caller sees it empty.
            for (Map.Entry<String, List<Poi>> e : parser.apply(json).entrySet()) {
                into.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).addAll(e.getValue());
            }
            // A stale-cache or bundled read returns false even when it parses, so reload can say
            // the download failed.
            return fetched;
        } catch (Exception e) {
            LOGGER.warn("Failed to parse Wynncraft data from {}", url, e);
            return false;
        }
    }

    private String fetch(String url, Path cache, Function<String, Map<String, List<Poi>>> parser) {
        try {
            // The connect timeout is 10 s, and the whole request is limited to 20 s.
            HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .header("User-Agent", "wynnmap-mod/1.0")
                    .timeout(Duration.ofSeconds(20))
                    .GET()
                    .build();
            HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
            // Only a 200 whose body parses counts as success. Any other status, or a body that
            // throws here, returns null, and loadSource then falls back to the stale cache.
            if (response.statusCode() == 200) {
                String body = response.body();
                parser.apply(body);
                try {
                    Files.createDirectories(cache.getParent());
                    SafeWrite.writeString(cache, body);
                } catch (IOException e) {
                    LOGGER.warn("Failed to cache Wynncraft data for {}", url, e);
                }
                return body;
            }
            LOGGER.warn("Wynncraft request {} returned status {}", url, response.statusCode());
        } catch (Exception e) {
            LOGGER.warn("Failed to fetch Wynncraft data from {}", url, e);
        }
        return null;
    }

    private String readCacheIfFresh(Path cache) {
        try {
            if (!Files.isRegularFile(cache)) {
                return null;
            }
            // 86_400_000 ms is 24 × 60 × 60 × 1000, one day measured against the file's
            // modification time.
            long age = System.currentTimeMillis() - Files.getLastModifiedTime(cache).toMillis();
            return age < CACHE_TTL_MS ? Files.readString(cache) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private String readCache(Path cache) {
        try {
            return Files.isRegularFile(cache) ? Files.readString(cache) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static Map<String, List<Poi>> parse(String json) {
        Map<String, List<Poi>> result = new HashMap<>();
        // A top-level value that is not an array throws here. loadSource catches it and reports no
        // data.
        JsonArray array = JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject obj = element.getAsJsonObject();
            try {
                String name = obj.has("name") && !obj.get("name").isJsonNull()
                        ? obj.get("name").getAsString()
                        : "Unknown";
                String typeKey = obj.has("type") && !obj.get("type").isJsonNull()
                        ? obj.get("type").getAsString()
                        : "unknown";
                // The cast truncates toward zero, so -12.7 becomes -12. A missing x or z throws,
                // and the entry is skipped by the catch below.
                int x = (int) obj.get("x").getAsDouble();
                int z = (int) obj.get("z").getAsDouble();
                // Y is optional; a missing Y is treated as unknown rather than a phantom y=0.
                boolean hasY = obj.has("y") && !obj.get("y").isJsonNull();
                // The 0 is only a placeholder when hasY is false, so readers must check hasY
                // before trusting y.
                int y = hasY ? (int) obj.get("y").getAsDouble() : 0;
                // Resource nodes: key the icon by material+tool (e.g. iron_pickaxe)
                // and suffix the level into the name so it shows in the list.
                String iconKey = null;
                if (typeKey.startsWith("gather_") && obj.has("level") && !obj.get("level").isJsonNull()) {
                    // A non-numeric level throws here, which drops the whole entry rather than
                    // just its icon.
                    int level = obj.get("level").getAsInt();
                    String profession = typeKey.substring("gather_".length());
                    // gather_other gets no tool icon key. Any other unknown profession falls back
                    // to a pickaxe icon.
                    iconKey = profession.equals("other") ? null
                            : toolMaterial(level) + "_" + toolType(profession);
                    // This suffix is the exact text NODE_LEVEL parses back out in apply, so
                    // changing its format breaks the level sort.
                    name = name + " Node (Lv. " + level + ")";
                }
                result.computeIfAbsent(typeKey, k -> new ArrayList<>())
                        .add(new Poi(name, typeKey, x, y, z, hasY, iconKey));
            } catch (Exception e) {
                // skip malformed entries
            }
        }
        return result;
    }

    /** Pulls the "(Lv. N)" suffix back out of a resource-node name for sorting. */
    private static final Pattern NODE_LEVEL =
            Pattern.compile("\\(Lv\\. (\\d+)\\)");

    private static int nodeLevel(String name) {
        Matcher m = NODE_LEVEL.matcher(name);
        // A name without the "(Lv. N)" suffix sorts after every levelled node. For example,
        // "Copper Node (Lv. 12)" gives 12.
        return m.find() ? Integer.parseInt(m.group(1)) : Integer.MAX_VALUE;
    }

    private static String readBundled(String resourcePath) {
        try (InputStream in = WynncraftPois.class.getResourceAsStream(resourcePath)) {
            // A missing resource yields null, leaving loadSource with no data.
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Tool tier level requirements and the matching material names. */
    private static final int[] TOOL_REQ = {1, 5, 15, 25, 35, 45, 55, 65, 75, 85, 95, 105, 115};
    private static final String[] TOOL_MATERIAL = {"wooden", "stone", "copper", "bronze", "golden",
            "iron", "steel", "cobalt", "diamond", "molten", "void", "dernic", "titanium"};

    private static String toolMaterial(int level) {
        String m = TOOL_MATERIAL[0];
        // Tiers are searched in ascending order and the scan stops at the first requirement above
        // the level, so TOOL_REQ must stay sorted and the same length as TOOL_MATERIAL. For
        // example, level 40 passes 35 but not 45 and gives "golden". Levels below 1 keep "wooden",
        // and anything from 115 up gives "titanium".
        for (int i = 0; i < TOOL_REQ.length && level >= TOOL_REQ[i]; i++) {
            m = TOOL_MATERIAL[i];
        }
        return m;
    }

    private static String toolType(String profession) {
        return switch (profession) {
            case "mining" -> "pickaxe";
            case "woodcutting" -> "axe";
            case "fishing" -> "rod";
            case "farming" -> "scythe";
            default -> "pickaxe";
        };
    }

    private int apply(Map<String, List<Poi>> api) {
        // Resource nodes within each type: lowest level first, name as the tiebreaker.
        for (Map.Entry<String, List<Poi>> e : api.entrySet()) {
            if (e.getKey().startsWith("gather_")) {
                // Lists are sorted in place before being stored. Nodes without a parsable level go
                // last.
                e.getValue().sort(Comparator.comparingInt((Poi p) -> nodeLevel(p.name()))
                        .thenComparing(Poi::name, String.CASE_INSENSITIVE_ORDER));
            }
        }
        apiByType = api;
        rebuildIndex();
        // loadFilters must run after rebuildIndex, because the default filters are derived from
        // sortedTypes.
        loadFilters();
        loaded = true;
        int total = byType.values().stream().mapToInt(List::size).sum();
        LOGGER.info("Loaded {} Wynncraft POIs across {} types", total, byType.size());
        PoiIcons.warmup(sortedTypes); // warm up the icons for the loaded types
        return total;
    }

    /** Rebuilds every derived index over the POI set: the type/all lists, city labels, villages. */
    private void rebuildIndex() {
        mergePois();
        reassignCities();
        visibleCache = null;
    }

    /** Cheap re-merge for chest-only changes; city labels are left as they are. */
    private void refreshLocalPois() {
        mergePois();
        visibleCache = null;
    }

    /** Rebuilds the merged by-type index from the API markers plus the user's waypoints and chests. */
    private void mergePois() {
        lastWaypointVersion = Waypoints.get().version();
        lastChestVersion = ChestAtlas.get().version();
        byType.clear();
        for (Map.Entry<String, List<Poi>> e : apiByType.entrySet()) {
            // Each list is copied so that adding waypoints and chests never alters the stored API
            // lists.
            byType.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        for (Poi wp : Waypoints.get().pois()) {
            byType.computeIfAbsent(wp.typeKey(), k -> new ArrayList<>()).add(wp);
        }
        // Chests from the local chest atlas.
        for (Poi chest : ChestAtlas.get().pois()) {
            byType.computeIfAbsent(chest.typeKey(), k -> new ArrayList<>()).add(chest);
        }
        List<String> types = new ArrayList<>(byType.keySet());
        // Types are ordered by display label, not key, and allPois follows the same order.
        types.sort(Comparator.comparing(Poi::labelFor));
        sortedTypes = types;
        List<Poi> all = new ArrayList<>();
        for (String t : types) {
            all.addAll(byType.get(t));
        }
        // This is an immutable snapshot, which reassignCities and allPois callers iterate.
        allPois = List.copyOf(all);
    }

    /**
     * Labels POIs with their city, then marks non-city places that hold enough nearby services as
     * villages and labels the remaining POIs inside those villages.
     */
    private void reassignCities() {
        lastCityDataVersion = WynncraftCities.get().dataVersion();
        Map<Poi, WynncraftCities.City> map = new HashMap<>();
        for (Poi poi : allPois) {
            // Resource nodes are not labelled with a city.
            if (poi.typeKey().startsWith("gather_")) {
                continue;
            }
            WynncraftCities.City city = WynncraftCities.get().cityAt(poi.x() + 0.5, poi.z() + 0.5);
            if (city != null) {
                map.put(poi, city);
            }
        }
        List<WynncraftCities.City> cities = WynncraftCities.get().cities();

        // Every service POI's nearest place centre, so each service counts toward one place only.
        Map<Poi, WynncraftCities.City> nearestCentre = new HashMap<>();
        for (Poi poi : allPois) {
            if (!isServiceType(poi.typeKey())) {
                continue;
            }
            WynncraftCities.City nearest = null;
            double nearestSq = Double.MAX_VALUE;
            for (WynncraftCities.City city : cities) {
                double dx = poi.x() + 0.5 - city.x();
                double dz = poi.z() + 0.5 - city.z();
                double sq = dx * dx + dz * dz;
                // The strict less-than gives a tie to the earlier place in the list. With no
                // places, the service gets no entry and counts toward none.
                if (sq < nearestSq) {
                    nearestSq = sq;
                    nearest = city;
                }
            }
            if (nearest != null) {
                nearestCentre.put(poi, nearest);
            }
        }
        // A non-city place outside any city becomes a village once enough unlabelled services
        // that are nearest to it sit within its (capped) radius.
        List<WynncraftCities.City> clumped = new ArrayList<>();
        for (WynncraftCities.City circle : cities) {
            // Cities themselves, and places whose centre already lies inside a city, can never
            // become villages.
            if (circle.city() || WynncraftCities.get().cityAt(circle.x(), circle.z()) != null) {
                continue;
            }
            // The counting radius is capped. For example, a radius of 120 counts services within
            // 70 blocks, comparing squared distances against 4900.
            int circleRadius = Math.min(circle.radius(), VILLAGE_SERVICE_RADIUS);
            long within = (long) circleRadius * circleRadius;
            int own = 0;
            for (Poi poi : allPois) {
                // Services already labelled with a city, or nearest to another place, do not
                // count. A service with no nearest entry also fails this check.
                if (!isServiceType(poi.typeKey()) || map.containsKey(poi)
                        || nearestCentre.get(poi) != circle) {
                    continue;
                }
                double dx = poi.x() + 0.5 - circle.x();
                double dz = poi.z() + 0.5 - circle.z();
                // own only increments for services inside the radius, and the scan stops as soon
                // as the minimum of 5 is reached.
                if (dx * dx + dz * dz <= within && ++own >= VILLAGE_MIN_POIS) {
                    break;
                }
            }
            if (own >= VILLAGE_MIN_POIS) {
                clumped.add(circle);
            }
        }
        villages = List.copyOf(clumped);
        for (Poi poi : allPois) {
            // Already labelled POIs and resource nodes are left as they are.
            if (map.containsKey(poi) || poi.typeKey().startsWith("gather_")) {
                continue;
            }
            for (WynncraftCities.City village : villages) {
                double dx = poi.x() + 0.5 - village.x();
                double dz = poi.z() + 0.5 - village.z();
                // Labelling uses the village's full radius, not the capped counting radius. Where
                // villages overlap, the first one in the list wins.
                if (dx * dx + dz * dz <= (double) village.radius() * village.radius()) {
                    map.put(poi, village);
                    break;
                }
            }
        }
        cityByPoi = map;
    }

    /** The POI types that are services, not content -- what makes a village. */
    private static boolean isServiceType(String typeKey) {
        // Keys are lowercased first, so mixed-case keys such as "NPC_ItemUpgrader" still match the
        // npc_ prefix.
        String t = typeKey.toLowerCase(Locale.ROOT);
        // Only these three prefixes count as services toward a village.
        return t.startsWith("merchant_") || t.startsWith("profession_") || t.startsWith("npc_");
    }

    /** Minimum number of services a place needs within its radius to count as a village. */
    private static final int VILLAGE_MIN_POIS = 5;

    /** Largest radius around a place's centre within which its services are counted. */
    private static final int VILLAGE_SERVICE_RADIUS = 70;

    // -- persistence --

    private Path cacheFile() {
        return FabricLoader.getInstance().getGameDir().resolve("wynnmap").resolve("wynnmap_pois.json");
    }

    /**
     * Deletes the cache files the previous multi-source layout left in {@code wynnmap/}
     * (wynncraft_markers.json, wynncraft_camps.json and wynncraft_gathering.json), so
     * they don't linger unused.
     */
    private void cleanupLegacyCaches() {
        Path dir = FabricLoader.getInstance().getGameDir().resolve("wynnmap");
        for (String legacy : new String[] {"wynncraft_markers.json", "wynncraft_camps.json", "wynncraft_gathering.json"}) {
            try {
                Files.deleteIfExists(dir.resolve(legacy));
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private Path filtersFile() {
        return FabricLoader.getInstance().getGameDir().resolve("wynnmap").resolve("wynncraft_poi_filters.json");
    }

    private void loadFilters() {
        hiddenTypes.clear();
        try {
            Path file = filtersFile();
            if (Files.isRegularFile(file)) {
                JsonObject obj = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                // A file with no version is treated as version 0 and falls through to the
                // defaults.
                int version = obj.has("version") ? obj.get("version").getAsInt() : 0;
                // Migrations are cumulative, so a version-2 file goes through every step from 3 to
                // 6. The migrated set is not written back until the next filter change.
                if (version >= 2 && obj.has("hidden")) {
                    for (JsonElement el : obj.getAsJsonArray("hidden")) {
                        hiddenTypes.add(el.getAsString());
                    }
                    // v3: stop hiding NPC_ItemUpgrader.
                    if (version < 3) hiddenTypes.removeIf(t -> t.equalsIgnoreCase("NPC_ItemUpgrader"));
                    // v4: chest types are hidden by default.
                    if (version < 4) {
                        // This hides chest_t1 through chest_t4.
                        for (int tier = 1; tier <= 4; tier++) hiddenTypes.add("chest_t" + tier);
                    }
                    // v5: stop hiding waypoints.
                    if (version < 5) hiddenTypes.removeIf(t -> t.equalsIgnoreCase("waypoint"));
                    // v6: resource node types are hidden by default, like chests.
                    if (version < 6) {
                        hiddenTypes.add("gather_mining");
                        hiddenTypes.add("gather_woodcutting");
                        hiddenTypes.add("gather_fishing");
                        hiddenTypes.add("gather_farming");
                        hiddenTypes.add("gather_other");
                    }
                    // Returning here skips the defaults, so saved filters override DEFAULT_VISIBLE
                    // entirely.
                    return;
                }
            }
        } catch (Exception e) {
            // If parsing fails partway, any entries already added stay, and the defaults are added
            // on top of them.
            LOGGER.warn("Failed to load POI filters", e);
        }
        // No usable saved filters: hide every type outside the default-visible set.
        for (String type : sortedTypes) {
            // Keys are compared lowercased against DEFAULT_VISIBLE. Only types present in the
            // index at load time are hidden here.
            if (!DEFAULT_VISIBLE.contains(type.toLowerCase(Locale.ROOT))) {
                hiddenTypes.add(type);
            }
        }
        // chest types are off by default
        for (int tier = 1; tier <= 4; tier++) hiddenTypes.add("chest_t" + tier);
    }

    private void saveFilters() {
        try {
            JsonObject obj = new JsonObject();
            // This must match the highest migration step in loadFilters, or the older steps would
            // re-run on every load.
            obj.addProperty("version", 6);
            JsonArray hidden = new JsonArray();
            for (String t : hiddenTypes) {
                hidden.add(t);
            }
            obj.add("hidden", hidden);
            Files.createDirectories(filtersFile().getParent());
            SafeWrite.writeString(filtersFile(), obj.toString());
        } catch (IOException e) {
            LOGGER.warn("Failed to save POI filters", e);
        }
    }

    /**
     * The default-visible POI types when no saved filters exist: waypoints, crafting stations,
     * the merchant/NPC services, bosses/dungeons/raids, the housing balloon and loot camps.
     * Everything else is hidden by default but one switch away. Saved filters always win.
     */
    private static final Set<String> DEFAULT_VISIBLE = Set.of(
            "waypoint",
            "content_bossaltar", "content_raid", "content_dungeon",
            "merchant_scroll", "merchant_weapon", "merchant_armour",
            "merchant_accessory", "merchant_emerald", "merchant_potion", "merchant_horse", "merchant_tool",
            "special_housingairballoon", "loot_camp",
            "npc_blacksmith", "npc_itemupgrader", "npc_itemidentifier", "npc_trademarket",
            "profession_woodworking", "profession_weaponsmithing", "profession_armouring",
            "profession_tailoring", "profession_jeweling", "profession_cooking", "profession_scribing", "profession_alchemism");
}
