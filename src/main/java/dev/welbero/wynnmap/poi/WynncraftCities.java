package dev.welbero.wynnmap.poi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * City and area names from Wynncraft's own map ({@code js/labels.js}), with world
 * coordinates and the advisory levels the labels carry.
 *
 * <p>A copy ships in the jar, so there are always names; once Wynncraft is active a fresh
 * copy is fetched, cached in the game dir and re-fetched when the cache is older than a week.
 */
public final class WynncraftCities {
    private static final Logger LOGGER = LoggerFactory.getLogger("wynnmap");
    private static final String LABELS_URL = System.getProperty("wynnmap.labelsUrl", "https://map.wynncraft.com/js/labels.js");
    private static final long REFRESH_TTL_MS = 7L * 24 * 60 * 60 * 1000;

    /** A named place; {@code city} marks urban centres. */
    public record City(String name, int x, int z, int radius, boolean city, int minLevel, int maxLevel) {}

    private static final WynncraftCities INSTANCE = new WynncraftCities();

    public static WynncraftCities get() {
        return INSTANCE;
    }

    private volatile List<City> places;
    /** Bumped whenever {@link #places} is replaced. */
    private volatile int dataVersion;
    private boolean refreshStarted;

    private WynncraftCities() {
        List<City> loaded = new ArrayList<>();
        try (InputStream in = WynncraftCities.class.getResourceAsStream("/assets/wynnmap/cities.json")) {
            if (in != null) {
                JsonArray array = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
                for (JsonElement element : array) {
                    JsonObject obj = element.getAsJsonObject();
                    // A missing name, x, z or radius throws and stops loading at that entry. A
                    // missing city flag means false, and missing levels mean 0.
                    loaded.add(new City(obj.get("name").getAsString(), obj.get("x").getAsInt(), obj.get("z").getAsInt(),
                        obj.get("radius").getAsInt(), obj.has("city") && obj.get("city").getAsBoolean(),
                        obj.has("minLevel") ? obj.get("minLevel").getAsInt() : 0,
                        obj.has("maxLevel") ? obj.get("maxLevel").getAsInt() : 0));
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to load bundled city data", e);
        }
        // If parsing failed partway, this keeps the entries read so far. If the resource is
        // absent, the list is empty.
        places = List.copyOf(loaded);
    }

    public List<City> cities() {
        return places;
    }

    /** Changes whenever {@link #cities()} does. */
    public int dataVersion() {
        return dataVersion;
    }

    /** The nearest city whose radius contains world {@code (x, z)}, or {@code null} if there is none. */
    public City cityAt(double x, double z) {
        City best = null;
        double bestDistance = Double.MAX_VALUE;
        for (City city : places) {
            if (!city.city()) {
                continue;
            }
            double dx = x - city.x();
            double dz = z - city.z();
            double distance = dx * dx + dz * dz;
            // Squared distances are compared, so a radius of 160 means 25600. On a tie, the
            // earlier city is kept.
            if (distance <= (double) city.radius() * city.radius() && distance < bestDistance) {
                bestDistance = distance;
                best = city;
            }
        }
        return best;
    }

    /** Kicks off the one-time data refresh once Wynncraft POIs are active. */
    public void tick(class_310 client) {
        if (refreshStarted || !WynncraftPois.get().isActive()) {
            return;
        }
        // Set before the async start, so the refresh runs at most once, with no retry if it fails.
        refreshStarted = true;
        CompletableFuture.runAsync(this::refresh);
    }

    private void refresh() {
        try {
            Path cache = FabricLoader.getInstance().getGameDir().resolve("wynnmap").resolve("wynncraft_labels.js");
            String js = null;
            boolean fetched = false;
            // A cache younger than REFRESH_TTL_MS (7 days = 604,800,000 ms) is used without
            // touching the network.
            if (Files.isRegularFile(cache)
                && System.currentTimeMillis() - Files.getLastModifiedTime(cache).toMillis() < REFRESH_TTL_MS) {
                js = Files.readString(cache);
            } else {
                js = fetch();
                fetched = js != null;
                if (!fetched && Files.isRegularFile(cache)) {
                    js = Files.readString(cache);
                }
            }
            if (js == null) {
                return;
            }
            List<City> parsed = parseLabels(js);
            // Sanity check before replacing the current data.
            long cityCount = parsed.stream().filter(City::city).count();
            // A failed or truncated download parses to few places, so fewer than 50 places or 10
            // cities keeps the current data.
            if (parsed.size() < 50 || cityCount < 10) {
                LOGGER.warn("Downloaded label data failed the sanity check ({} places); keeping current data", parsed.size());
                return;
            }
            // Cached only once it passes, so a bad download is fetched again on the next launch.
            if (fetched) {
                Files.createDirectories(cache.getParent());
                Files.writeString(cache, js);
            }
            // The list swap and the version bump run together on the client thread. Because places
            // is written before the volatile dataVersion, a reader that sees the new version also
            // sees the new list.
            class_310.method_1551().execute(() -> {
                places = List.copyOf(parsed);
                dataVersion++;
            });
            LOGGER.info("Map labels updated from the official map: {} places, {} cities", parsed.size(), cityCount);
        } catch (Exception e) {
            LOGGER.warn("Failed to refresh map labels", e);
        }
    }

    private static String fetch() {
        try {
            HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
            HttpRequest request = HttpRequest.newBuilder(URI.create(LABELS_URL))
                .header("User-Agent", "wynnmap-mod/1.0")
                .timeout(Duration.ofSeconds(20))
                .GET().build();
            // Any status other than 200, or any exception, yields null so the caller can fall back
            // to the cache.
            HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() == 200) {
                return response.body();
            }
            LOGGER.warn("Label request returned status {}", response.statusCode());
        } catch (Exception e) {
            LOGGER.warn("Failed to fetch map labels", e);
        }
        return null;
    }

    /**
     * Pulls each place out of {@code labels.js}: a {@code fromWorldToLatLng(x, y, z, ...)}
     * anchor followed by its {@code html: e('NAME...', n, '#color')} label. A white
     * ({@code #ffffff}) label marks a city; an advisory level tag, if present, gives the levels.
     */
    static List<City> parseLabels(String js) {
        // Only x and z are captured. The middle coordinate must be unsigned digits, so an anchor
        // with a negative one is skipped.
        Pattern coordPattern = Pattern.compile("fromWorldToLatLng\\((-?\\d+),\\s*\\d+,\\s*(-?\\d+),");
        // The backreference lets the label contain the other kind of quote. Group 2 is the label
        // text and group 3 the colour.
        Pattern htmlPattern = Pattern.compile("html:\\s*e\\(\\s*(['\"])(.*?)\\1\\s*,\\s*['\"]?\\d+['\"]?\\s*,\\s*['\"](#?\\w+)['\"]\\s*\\)", Pattern.DOTALL);
        // For example, "[Lv. 20-30]" gives 20 and 30.
        Pattern levelPattern = Pattern.compile("\\[Lv\\.?\\s*(\\d+)(?:\\s*[--]\\s*(\\d+))?\\]");

        // Every anchor, with the offset just past it where its label is searched from.
        List<int[]> coords = new ArrayList<>();
        List<Integer> windowStarts = new ArrayList<>();
        Matcher coordMatcher = coordPattern.matcher(js);
        while (coordMatcher.find()) {
            // A number beyond int range throws here, and refresh's catch then drops the whole
            // update.
            coords.add(new int[] { Integer.parseInt(coordMatcher.group(1)), Integer.parseInt(coordMatcher.group(2)) });
            windowStarts.add(coordMatcher.end());
        }

        List<City> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < coords.size(); i++) {
            // Search only up to the next anchor, so a place without a label does not pick up
            // a later place's label.
            int windowEnd = i + 1 < coords.size() ? windowStarts.get(i + 1) : js.length();
            Matcher html = htmlPattern.matcher(js).region(windowStarts.get(i), windowEnd);
            if (!html.find()) {
                continue;
            }
            String raw = html.group(2);
            int minLevel = 0;
            int maxLevel = 0;
            Matcher level = levelPattern.matcher(raw);
            if (level.find()) {
                minLevel = Integer.parseInt(level.group(1));
                // A single level such as "[Lv 5]" gives min = max = 5.
                maxLevel = level.group(2) != null ? Integer.parseInt(level.group(2)) : minLevel;
            }

            // Drop everything from the first <div> on and unescape quotes to get the name.
            String name = raw.replaceAll("(?s)<div.*$", "").replace("\\'", "'").trim();
            // The first occurrence of a name wins, and later duplicates are dropped.
            if (name.isEmpty() || name.startsWith("The Province of") || !seen.add(name)) {
                continue;
            }
            // The comparison ignores case, so "#FFFFFF" also marks a city.
            boolean city = html.group(3).equalsIgnoreCase("#ffffff");
            // Radius is 160 for a city, 110 for any other named area.
            out.add(new City(name, coords.get(i)[0], coords.get(i)[1], city ? 160 : 110, city, minLevel, maxLevel));
        }
        return out;
    }
}
