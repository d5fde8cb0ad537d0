package dev.welbero.wynnmap.poi;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_8646;
import net.minecraft.class_9011;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Live territory attack timers: wars announced in chat, and per-territory countdowns read
 * off the sidebar scoreboard. In-memory only, no persistence.
 */
public final class AttackTimers {
    private static final Logger LOGGER = LoggerFactory.getLogger("wynnmap");

    /**
     * Minutes and seconds are each optional: "in 2 minutes and 30 seconds" gives 2 and 30, while
     * "in 45 seconds" gives null and 45.
     */
    private static final Pattern WAR_CHAT = Pattern.compile(
            "The war for (.+?) will start in (?:(\\d+) minutes?)?(?: and )?(?:(\\d+) seconds?)?\\.");
    // [WYNN] has captured the territory Name.  /  [Guild] captured the territory Name.
    private static final Pattern CAPTURED_CHAT = Pattern.compile(
            "\\[.+?\\] (?:has )?captured the territory (.+?)\\.");

    /** A war nobody showed up for: "Nobody logged in for the war ...". */
    private static final Pattern WAR_NO_SHOW = Pattern.compile("Nobody logged in for the war");

    /** Sidebar attack timer: {@code 11:14  Musica Forest           [WYNN]}. */
    private static final Pattern SCOREBOARD_TIMER =
            Pattern.compile("(\\d{1,2}):(\\d{2})\\s+([^\\[]*[^\\[\\s])");

    /** Keep a timer this long past deadline in case a "captured" chat line is missed. */
    private static final long EXPIRY_GRACE_MS = 120000;
    /** How long a captured territory is shielded from stale sidebar rows. */
    private static final long CAPTURED_MEMORY_MS = 10000;

    private static final AttackTimers INSTANCE = new AttackTimers();
    public static AttackTimers get() { return INSTANCE; }

    /** Territory -> war deadline, set from the chat war announcement. */
    private final Map<String, Long> chatTimers = new HashMap<>();
    /** Territory -> deadline, read live from the sidebar countdown. */
    private final Map<String, Long> scoreboardTimers = new HashMap<>();
    /** Territory -> epoch ms of its last "captured" chat line; suppresses stale sidebar rows. */
    private final Map<String, Long> capturedAtMs = new HashMap<>();
    private final Set<String> loggedLines = new HashSet<>();

    private int tickCounter;

    private AttackTimers() {}

    /** Deadline of the tracked attack on {@code territoryName}, or null when none is tracked. */
    public Long attackAt(String territoryName) {
        // A chat deadline takes precedence over a sidebar one for the same territory.
        Long chat = chatTimers.get(territoryName);
        return chat != null ? chat : scoreboardTimers.get(territoryName);
    }

    public void clear() {
        chatTimers.clear();
        scoreboardTimers.clear();
        capturedAtMs.clear();
    }

    public void onChatMessage(class_2561 message) {
        if (message == null) return;
        String line = clean(message.getString());
        if (line.isEmpty()) return;

        Matcher war = WAR_CHAT.matcher(line);
        if (war.find()) {
            String territory = war.group(1).trim();
            long minutes = war.group(2) != null ? Long.parseLong(war.group(2)) : 0;
            long seconds = war.group(3) != null ? Long.parseLong(war.group(3)) : 0;
            // When neither count is present, the line carries no duration and nothing is recorded.
            // An explicit "0 seconds" still sets a deadline of now.
            if (minutes == 0 && seconds == 0 && war.group(2) == null && war.group(3) == null) return;
            if (Boolean.getBoolean("wynnmap.logWar")) {
                LOGGER.info("War chat: '{}' -> {} in {}m {}s", line, territory, minutes, seconds);
            }
            // The deadline is in epoch ms: 2 min 30 s gives now + 150000.
            chatTimers.put(territory, System.currentTimeMillis() + (minutes * 60 + seconds) * 1000);
            // Each territory is kept in only one source, so the chat deadline replaces any sidebar
            // one.
            scoreboardTimers.remove(territory);
            return;
        }

        Matcher captured = CAPTURED_CHAT.matcher(line);
        if (captured.find()) {
            String territory = captured.group(1).trim();
            chatTimers.remove(territory);
            scoreboardTimers.remove(territory);
            // For the next 10 s, sidebar rows that resolve to this territory are ignored, so a
            // stale countdown cannot recreate the timer.
            capturedAtMs.put(territory, System.currentTimeMillis());
            return;
        }

        // The no-show message names no tracked timer directly, so drop the war starting right now.
        if (WAR_NO_SHOW.matcher(line).find()) {
            cancelStartingWar(System.currentTimeMillis());
        }
    }

    /**
     * Drop the tracked war whose start time is closest to {@code now}, if it is within 20 seconds.
     */
    private void cancelStartingWar(long now) {
        String target = null;
        long best = Long.MAX_VALUE;
        // Chat timers are scanned before sidebar ones. On an exact tie the first one found is
        // kept, because the comparison is strict.
        for (Map<String, Long> timers : List.of(chatTimers, scoreboardTimers)) {
            for (Map.Entry<String, Long> entry : timers.entrySet()) {
                long delta = Math.abs(entry.getValue() - now);
                if (delta < best) {
                    best = delta;
                    target = entry.getKey();
                }
            }
        }
        // Only a deadline within 20 s of now, before or after, counts as the war that failed to
        // start. The name is removed from both maps.
        if (target != null && best <= 20000) {
            chatTimers.remove(target);
            scoreboardTimers.remove(target);
            if (Boolean.getBoolean("wynnmap.logWar")) {
                LOGGER.info("War no-show: cleared timer for {}", target);
            }
        }
    }

    public void tick(class_310 client) {
        // The work below runs only on every 20th call.
        if (++tickCounter % 20 != 0) return;
        if (client.field_1687 == null || !WynncraftPois.get().isActive()) {
            // With no world, or when WynncraftPois is not active, all state is dropped so nothing
            // carries over.
            clear();
            return;
        }
        long now = System.currentTimeMillis();
        // A timer is kept until 120 s past its deadline: a deadline at t is dropped at the first
        // check after t + 120000.
        chatTimers.values().removeIf(at -> now - at > EXPIRY_GRACE_MS);
        scoreboardTimers.values().removeIf(at -> now - at > EXPIRY_GRACE_MS);
        capturedAtMs.values().removeIf(at -> now - at > CAPTURED_MEMORY_MS);
        // Pruning runs first, so a capture mark older than 10 s no longer blocks the sidebar read.
        readScoreboard(client, now);
    }

    private void readScoreboard(class_310 client, long now) {
        class_269 scoreboard = client.field_1687.method_8428();
        class_266 sidebar = scoreboard.method_1189(class_8646.field_45157);
        if (sidebar == null) return;

        boolean log = Boolean.getBoolean("wynnmap.logScoreboard");
        // A timer named in chat resolves by prefix; never let an unmatched sidebar row steal one.
        Set<String> used = new HashSet<>(chatTimers.keySet());
        for (class_9011 entry : scoreboard.method_1184(sidebar)) {
            if (entry.method_55385()) continue;
            class_268 team = scoreboard.method_1164(entry.comp_2127());
            String plain = clean(class_268.method_1142(team,
                    class_2561.method_43470(entry.comp_2127())).getString());
            // Each distinct line is logged once; loggedLines is not emptied by clear().
            if (log && loggedLines.add(plain)) {
                LOGGER.info("Sidebar line: {}", plain);
            }
            Matcher matcher = SCOREBOARD_TIMER.matcher(plain);
            if (!matcher.find()) continue;

            String shortName = matcher.group(3).trim();
            String chatMatch = null;
            // A row whose name prefixes a chat-announced territory only marks that territory used,
            // so the sidebar never overwrites a chat deadline. When several names match, HashMap
            // order decides which one.
            for (String territory : chatTimers.keySet()) {
                if (territory.startsWith(shortName)) { chatMatch = territory; break; }
            }
            if (chatMatch != null) {
                used.add(chatMatch);
                continue;
            }
            WynncraftTerritories.Territory territory = resolve(shortName, used);
            if (territory == null || capturedAtMs.containsKey(territory.name())) continue;
            // "11:14" gives 11 * 60 + 14 = 674 s, so the deadline is now + 674000.
            long seconds = Long.parseLong(matcher.group(1)) * 60 + Long.parseLong(matcher.group(2));
            scoreboardTimers.put(territory.name(), now + seconds * 1000);
            // Marking the name used makes a later row with the same short name resolve to a
            // different territory.
            used.add(territory.name());
        }
    }

    /** Exact match first, otherwise the alphabetically first unused name it prefixes. */
    private static WynncraftTerritories.Territory resolve(String shortName, Set<String> used) {
        WynncraftTerritories territories = WynncraftTerritories.get();
        WynncraftTerritories.Territory exact = territories.byName(shortName);
        // An exact name that is already used falls through to the prefix search, which may then
        // pick a longer name.
        if (exact != null && !used.contains(exact.name())) return exact;
        WynncraftTerritories.Territory best = null;
        for (WynncraftTerritories.Territory t : territories.territories()) {
            if (used.contains(t.name()) || !t.name().startsWith(shortName)) continue;
            if (best == null || t.name().compareTo(best.name()) < 0) best = t;
        }
        // This is null when no unused name starts with shortName.
        return best;
    }

    private static String clean(String text) {
        StringBuilder out = new StringBuilder(text.length());
        // Working on code points keeps a supplementary private-use glyph, which is two UTF-16
        // chars, from being split.
        int[] cps = text.codePoints().toArray();
        for (int i = 0; i < cps.length; i++) {
            int cp = cps[i];
            // The character after '§' is dropped along with it. A trailing '§' simply ends the
            // loop.
            if (cp == '§') { i++; continue; }
            // Private-use glyphs, both in the BMP and above it (e.g. U+F0256), and control chars.
            boolean privateUse = (cp >= 0xE000 && cp <= 0xF8FF) || (cp >= 0xF0000 && cp <= 0x10FFFD);
            // Tab and newline are below 0x20, so they are removed rather than turned into spaces.
            if (privateUse || cp < 0x20) continue;
            out.appendCodePoint(cp);
        }
        return out.toString().trim();
    }
}
