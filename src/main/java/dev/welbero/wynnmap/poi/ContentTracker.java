package dev.welbero.wynnmap.poi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_8646;
import net.minecraft.class_9011;

import org.slf4j.LoggerFactory;

/**
 * Auto-tracks the content (quest, dungeon, raid, ...) shown in the sidebar's
 * "Tracked ..." section. Once per second the scoreboard sidebar is read, the
 * header is found, and the entry below it is turned into a target.
 *
 * <p>Two sources, tried in order:
 * <ul>
 *   <li>an embedded {@code [x, y, z]} on the lines after the entry name;</li>
 *   <li>no coordinates present: match the displayed name (entry line plus
 *       up to two following lines, for wrapped names) against all known POIs.</li>
 * </ul>
 *
 * Removing the entry from the sidebar stops tracking (only if the tracked POI
 * is the one this class set). When the player is already within 6 blocks of
 * the target, it is not tracked.
 */
public final class ContentTracker {
	// "Tracked Quest:", "Tracked Dungeon:"
	private static final Pattern HEADER = Pattern.compile("Tracked ([A-Za-z][A-Za-z -]*?):?\\s*$");
	private static final Pattern COORDS = Pattern.compile("\\[\\s*(-?\\d+),\\s*(-?\\d+),\\s*(-?\\d+)\\s*]");
	// Trailing "(5m left)" / "(30s left)" countdown on timed content --
	// stripped before name matching.
	private static final Pattern COUNTDOWN = Pattern.compile("\\s*\\(\\d+\\w*\\s+left\\)\\s*$");
	/**
	 * 36 is 6 squared, compared against the squared horizontal distance.
	 */
	private static final double ALREADY_THERE_SQ = 6.0 * 6.0;

	private static final ContentTracker INSTANCE = new ContentTracker();

	public static ContentTracker get() {
		return INSTANCE;
	}

	private ContentTracker() {}

	/**
	 * Never equal to a real key, since every key contains ':'.
	 */
	private String lastKey = "";
	private Poi contentPoi; // the POI we're auto-driving the tracker with, or null

	/** Clear driven state without touching the tracker target. */
	public void clear() {
		lastKey = "";
		contentPoi = null;
	}

	/**
	 * The content POI this tracker is currently driving, or null when the
	 * tracked POI is something else.
	 */
	public Poi drivenTarget() {
		return contentPoi != null && WynncraftPois.get().tracked() == contentPoi ? contentPoi : null;
	}

	private int tickCounter;

	public void tick(class_310 client) {
		// 20 ticks, which is once per second.
		if (++tickCounter % 20 != 0) { // once per second
			return;
		}
		if (client.field_1687 == null || !WynncraftPois.get().isActive()) {
			// Drops driven state only; whatever is tracked stays tracked.
			clear(); // no world or inactive -- drop driven state
			return;
		}

		List<String> lines = sidebarLines(client);
		WynncraftPois pois = WynncraftPois.get();

		int headerIndex = -1;
		String type = null;
		for (int i = 0; i < lines.size(); i++) {
			Matcher hm = HEADER.matcher(lines.get(i));
			// matches() needs the whole line to be the header; the first header found wins.
			if (hm.matches()) {
				headerIndex = i;
				type = hm.group(1);
				break;
			}
		}

		Poi live = null;
		String key = null;
		// A header on the last line has no entry, which counts as no content.
		if (headerIndex >= 0 && headerIndex + 1 < lines.size()) {
			// Entry name line, with any countdown removed.
			String first = COUNTDOWN.matcher(lines.get(headerIndex + 1).trim()).replaceAll("");
			StringBuilder forCoords = new StringBuilder();
			// some entries carry [x, y, z] further down
			for (int i = headerIndex + 2; i < lines.size(); i++) {
				forCoords.append(lines.get(i)).append(' ');
			}
			Matcher cm = COORDS.matcher(forCoords);
			if (!first.isEmpty() && cm.find()) {
				int x = Integer.parseInt(cm.group(1));
				int y = Integer.parseInt(cm.group(2));
				int z = Integer.parseInt(cm.group(3));
				live = new Poi(first, typeKeyFor(type), x, y, z, true);
				// The key includes the coordinates, so a moved target is tracked again.
				key = type + ":" + first + ":" + x + "," + y + "," + z;
			} else if (!first.isEmpty()) {
				// No coordinates: match a known POI by name, allowing the name
				// to wrap onto the next two lines.
				String second = headerIndex + 2 < lines.size() ? lines.get(headerIndex + 2).trim() : "";
				String third = headerIndex + 3 < lines.size() ? lines.get(headerIndex + 3).trim() : "";
				Poi match = resolveByName(first, second, third);
				if (match != null) {
					live = match;
					// The key uses x and z only, so the same-named POI counts as unchanged.
					key = type + ":" + match.name() + ":" + match.x() + "," + match.z();
				}
			}
		}

		if (live == null) {
			if (contentPoi != null) {
				// Only stop the tracker target if it's still the one we put there
				if (pois.tracked() == contentPoi) {
					pois.stopTracking();
				}
				clear();
			}
			return;
		}
		if (key.equals(lastKey)) {
			return; // same content, already handled
		}

		// Already standing at the target? Don't track it; remember the key so
		// this entry is handled only once.
		if (client.field_1724 != null) {
			double dx = live.x() + 0.5 - client.field_1724.method_23317();
			double dz = live.z() + 0.5 - client.field_1724.method_23321();
			if (dx * dx + dz * dz < ALREADY_THERE_SQ) {
				// The key is remembered, so walking away later does not start tracking this same
				// entry.
				lastKey = key;
				if (contentPoi != null && pois.tracked() == contentPoi) {
					pois.stopTracking();
				}
				contentPoi = null;
				return;
			}
		}

		// Take over the tracker unless something else was tracked.
		Poi prev = contentPoi;
		contentPoi = live;
		lastKey = key;
		Poi tracked = pois.tracked();
		// Replaces only our own previous target or an empty tracker. A user-chosen target stays,
		// while contentPoi still records this entry.
		if (tracked == null || tracked == prev) {
			pois.track(contentPoi);
		}
	}

	/**
	 * Resolve a coord-less tracked entry by name against all POIs. Matches the
	 * entry line alone, or joined with the next one or two lines, after
	 * normalizing.
	 */
	private static Poi resolveByName(String first, String second, String third) {
		String oneLine = normalize(first);
		// Joined without a space; normalize() drops spaces anyway.
		String twoLines = normalize(first + second);
		String threeLines = normalize(first + second + third);
		for (Poi p : WynncraftPois.get().allPois()) {
			String pn = normalize(p.name());
			// The first POI in allPois() order that matches wins.
			if (pn.equals(oneLine) || pn.equals(twoLines) || pn.equals(threeLines)) {
				return p;
			}
		}
		return null;
	}

	/** Letters/digits lower-cased, spaces and all punctuation dropped (handles wrap folding). */
	private static String normalize(String s) {
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				out.append(Character.toLowerCase(c));
			}
		}
		return out.toString();
	}

	/** "Quest" -> content_quest, "Mini-Quest" -> content_miniquest, "Dungeon" -> content_dungeon, "Raid" -> content_raid, else content_quest. */
	private static String typeKeyFor(String type) {
		String t = type.toLowerCase(Locale.ROOT);
		// Must come before "quest", which "mini-quest" contains.
		if (t.contains("mini-quest")) return "content_miniquest"; // checked before generic quest (substring)
		if (t.contains("quest")) return "content_quest";
		if (t.contains("dungeon")) return "content_dungeon";
		if (t.contains("raid")) return "content_raid";
		if (t.contains("boss altar")) return "content_bossaltar";
		if (t.contains("cave")) return "content_cave";
		if (t.contains("lootrun")) return "loot_camp";
		if (t.contains("discovery")) return "content_ultimatediscovery";
		return "content_quest";
	}

	/** Visible sidebar lines in display order, with formatting stripped. */
	private static List<String> sidebarLines(class_310 client) {
		List<String> lines = new ArrayList<>();
		class_269 scoreboard = client.field_1687.method_8428();
		class_266 objective = scoreboard.method_1189(class_8646.field_45157);
		if (objective == null) {
			return lines;
		}
		// Skip hidden entries; order as the sidebar shows them: score
		// descending, then name.
		List<class_9011> entries = new ArrayList<>();
		for (class_9011 entry : scoreboard.method_1184(objective)) {
			if (!entry.method_55385()) {
				entries.add(entry);
			}
		}
		// Score descending, then name case-insensitively.
		entries.sort(Comparator
				.comparing(class_9011::comp_2128).reversed()
				.thenComparing(class_9011::comp_2127, String.CASE_INSENSITIVE_ORDER));
		int cap = Math.min(entries.size(), 15); // the sidebar shows at most 15 rows
		for (int i = 0; i < cap; i++) {
			class_9011 entry = entries.get(i);
			class_268 team = scoreboard.method_1164(entry.comp_2127());
			class_2561 rendered = class_268.method_1142(team, class_2561.method_43470(entry.comp_2127()));
			// strip formatting codes, private-use glyphs and control characters
			lines.add(clean(rendered.getString()));
		}
		// Enabled only by the JVM system property wynnmap.logQuest.
		if (Boolean.getBoolean("wynnmap.logQuest")) {
			// debug only: log each distinct sidebar once
			String joined = String.join(" \\n ", lines);
			if (!joined.equals(lastLoggedSidebar)) {
				lastLoggedSidebar = joined;
				LoggerFactory.getLogger("wynnmap").info("Sidebar lines: {}", joined);
			}
		}
		return lines;
	}

	private static String lastLoggedSidebar = "";

	/** Drops § formatting pairs, private-use glyphs and control characters. */
	private static String clean(String s) {
		StringBuilder out = new StringBuilder(s.length());
		int[] codePoints = s.codePoints().toArray();
		for (int i = 0; i < codePoints.length; i++) {
			int cp = codePoints[i];
			if (cp == 0xA7) {
				// Skips the next code point, the format code. A trailing § just ends the loop.
				i++; // skip the § plus its one-character code
			} else if ((cp >= 0xE000 && cp <= 0xF8FF) || (cp >= 0xF0000 && cp <= 0x10FFFD)) {
				// private-use icon glyphs: dropped
			} else if (cp < 0x20) {
				// control characters: dropped
			} else {
				out.appendCodePoint(cp);
			}
		}
		return out.toString();
	}
}
