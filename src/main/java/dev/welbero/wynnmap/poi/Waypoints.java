package dev.welbero.wynnmap.poi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import dev.welbero.wynnmap.map.MapManager;
import dev.welbero.wynnmap.util.SafeWrite;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * User map pins, persisted in {@code waypoints.json} inside the current map
 * directory.
 *
 * <p>A pin with Y = 0 is treated as having no height recorded.
 */
public final class Waypoints {

    /**
     * On-disk JSON shape. Fields missing from the file come back null, which rebuild() maps to
     * defaults for icon, colour and note.
     */
    private record Entry(String name, int x, int y, int z, String icon, String color, String note) {}

    /** A waypoint's resolved style: which map glyph it uses and which colour (ARGB). */
    public record Style(String icon, int argb) {
        /** The bundled icon texture key, e.g. "wp_star". */
        public String iconTexture() {
            // Styles built by rebuild() always carry a name from ICONS.
            return "wp_" + icon;
        }
    }

    /**
     * The map glyphs offered in the waypoint editor, keyed by the icon name stored
     * on disk. Each renders from {@code wp_<name>.png}.
     */
    public static final List<String> ICONS = List.of(
            "star", "heart", "flame", "skull", "sword", "shield",
            "boss", "target", "trophy", "cart", "check", "cross");

    /** The default waypoint colour (gold). */
    public static final int DEFAULT_COLOR = 0xFFFFAA00;

    /** A small fixed Minecraft-colour palette offered in the editor (name, ARGB). */
    public static final List<Map.Entry<String, Integer>> COLORS = List.of(
            Map.entry("Red", 0xFFFF5555),
            Map.entry("Yellow", 0xFFFFFF55),
            Map.entry("Green", 0xFF55FF55),
            Map.entry("Aqua", 0xFF55FFFF),
            Map.entry("Blue", 0xFF5555FF),
            Map.entry("Light Purple", 0xFFFF55FF),
            Map.entry("White", 0xFFFFFFFF),
            Map.entry("Dark Red", 0xFFAA0000),
            Map.entry("Gold", 0xFFFFAA00),
            Map.entry("Dark Green", 0xFF00AA00),
            Map.entry("Dark Aqua", 0xFF00AAAA),
            Map.entry("Dark Blue", 0xFF0000AA),
            Map.entry("Dark Purple", 0xFFAA00AA),
            Map.entry("Gray", 0xFFAAAAAA));

    private static final Logger LOGGER = LoggerFactory.getLogger("wynnmap");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final Waypoints INSTANCE = new Waypoints();

    public static Waypoints get() {
        return INSTANCE;
    }

    /**
     * entries is the only mutable state. pois, styles and notes are immutable snapshots replaced
     * on each rebuild().
     */
    private List<Entry> entries = new ArrayList<>();
    private List<Poi> pois = List.of();
    /**
     * Keyed by Poi record equality, so two pins with identical name, position and hasY share one
     * key and the later one's style wins.
     */
    private Map<Poi, Style> styles = Map.of();
    private Map<Poi, String> notes = Map.of();
    /**
     * Null when no map directory exists. Pins added then stay in memory and are never saved.
     */
    private Path loadedFrom;
    /** True while loadedFrom holds a file that failed to load; save() then leaves it as it is. */
    private boolean loadFailed;
    private int version;

    private Waypoints() {}

    /** Bumps when the waypoint set changes. */
    public int version() {
        // Every accessor reloads first, so a map-directory switch swaps in that world's pins
        // before any read.
        reloadIfWorldChanged();
        return version;
    }

    public List<Poi> pois() {
        reloadIfWorldChanged();
        return pois;
    }

    public Style styleOf(Poi poi) {
        reloadIfWorldChanged();
        return styles.get(poi);
    }

    /** The pin's note, or an empty string when it has none. */
    public String noteOf(Poi poi) {
        reloadIfWorldChanged();
        return notes.getOrDefault(poi, "");
    }

    public void add(String name, int x, int y, int z) {
        add(name, x, y, z, "star", DEFAULT_COLOR, "");
    }

    public void add(String name, int x, int y, int z, String icon, int argb, String note) {
        reloadIfWorldChanged();
        // No duplicate check: identical pins may coexist, and remove() drops all of them.
        entries.add(new Entry(name, x, y, z, safeIcon(icon), colorName(argb), note == null ? "" : note));
        rebuild();
        save();
    }

    /** Replaces the position, name, icon, colour and note of the pin matching {@code poi}'s name and x/z. */
    public void update(Poi poi, String name, int x, int y, int z, String icon, int argb, String note) {
        String safeIcon = safeIcon(icon);
        String color = colorName(argb);
        String safeNote = note == null ? "" : note;
        // A null or blank name keeps the pin's current name.
        String safeName = name == null || name.isBlank() ? poi.name() : name;

        // Only the first entry matching the old name and x/z is rewritten.
        edit(poi, entry -> new Entry(safeName, x, y, z, safeIcon, color, safeNote));
    }

    /** Clamps {@code icon} to the palette, falling back to the default star. */
    private static String safeIcon(String icon) {
        return icon != null && ICONS.contains(icon) ? icon : "star";
    }

    /** The palette name for {@code argb}, or an RGB hex when it is not a palette colour. */
    private static String colorName(int argb) {
        // Alpha is forced opaque before comparing, so stored colours never carry alpha. Example:
        // 0x80FF5555 gives "Red", and 0xFF123456 gives "#123456".
        int opaque = argb | 0xFF000000;
        for (Map.Entry<String, Integer> color : COLORS) {
            if (color.getValue() == opaque) {
                return color.getKey();
            }
        }
        return String.format("#%06X", opaque & 0xFFFFFF);
    }

    /** Removes the pin matching {@code poi}'s name and x/z, if present. */
    public void remove(Poi poi) {
        reloadIfWorldChanged();
        // Y is not part of the match.
        if (entries.removeIf(e -> e.name().equals(poi.name()) && e.x() == poi.x() && e.z() == poi.z())) {
            rebuild();
            save();
        }
    }

    /** Rewrites the entry matching {@code poi}'s name and x/z, then rebuilds and saves. */
    private void edit(Poi poi, java.util.function.UnaryOperator<Entry> change) {
        reloadIfWorldChanged();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (e.name().equals(poi.name()) && e.x() == poi.x() && e.z() == poi.z()) {
                entries.set(i, change.apply(e));
                rebuild();
                save();
                return;
            }
        }
    }

    private void rebuild() {
        List<Poi> list = new ArrayList<>(entries.size());
        Map<Poi, Style> styleMap = new HashMap<>();
        Map<Poi, String> noteMap = new HashMap<>();
        for (Entry e : entries) {
            // A stored Y of 0 means no height, so a pin really at y=0 is shown without one.
            Poi poi = new Poi(e.name(), "waypoint", e.x(), e.y(), e.z(), e.y() != 0);
            list.add(poi);
            styleMap.put(poi, new Style(
                    e.icon() != null && ICONS.contains(e.icon()) ? e.icon() : "star",
                    colorArgb(e.color())));
            // Empty notes are not stored, so noteOf() returns "" for them.
            if (e.note() != null && !e.note().isEmpty()) {
                noteMap.put(poi, e.note());
            }
        }
        pois = List.copyOf(list);
        styles = Map.copyOf(styleMap);
        notes = Map.copyOf(noteMap);
        // Also bumped by world reloads, so anything keyed on version refreshes after a switch.
        version++;
    }

    /** Resolves a stored colour (a palette name, or {@code #RRGGBB}) to opaque ARGB. */
    private static int colorArgb(String color) {
        if (color != null) {
            for (Map.Entry<String, Integer> c : COLORS) {
                // Palette names match case-insensitively.
                if (c.getKey().equalsIgnoreCase(color)) {
                    return c.getValue();
                }
            }
            // Only the exact "#RRGGBB" form is parsed. Anything else falls back to the default
            // gold.
            if (color.length() == 7 && color.charAt(0) == '#') {
                try {
                    return 0xFF000000 | Integer.parseInt(color.substring(1), 16);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return DEFAULT_COLOR;
    }

    private void reloadIfWorldChanged() {
        Path directory = MapManager.get().directory();
        Path file = directory == null ? null : directory.resolve("waypoints.json");
        // Also true when both are null, so with no directory ever set the initial empty state
        // stands and nothing is read.
        if (Objects.equals(file, loadedFrom)) {
            return;
        }
        loadedFrom = file;
        // Reset before reading, so a missing or unreadable file yields no pins rather than the
        // previous world's.
        entries = new ArrayList<>();
        loadFailed = false;
        if (file != null && Files.isRegularFile(file)) {
            try {
                List<Entry> loaded = GSON.fromJson(Files.readString(file), new TypeToken<List<Entry>>() {}.getType());
                // Gson returns null for an empty file. Malformed JSON is caught below.
                if (loaded != null) {
                    entries = new ArrayList<>(loaded);
                }
            } catch (Exception e) {
                LOGGER.warn("Failed to load waypoints from {}", file, e);
                loadFailed = true;
            }
        }
        // Runs even after a failed load so the snapshots match the new world.
        rebuild();
    }

    private void save() {
        // Pins added over an unreadable file stay in memory, so the pins it holds are not lost.
        if (loadedFrom == null || loadFailed) {
            return;
        }
        try {
            // A new map's directory may not exist yet.
            Files.createDirectories(loadedFrom.getParent());
            // The whole list is rewritten on every change.
            SafeWrite.writeString(loadedFrom, GSON.toJson(entries));
        } catch (IOException e) {
            LOGGER.warn("Failed to save waypoints to {}", loadedFrom, e);
        }
    }
}
