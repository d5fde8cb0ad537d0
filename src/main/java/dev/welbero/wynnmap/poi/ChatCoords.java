package dev.welbero.wynnmap.poi;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

/**
 * Makes coordinates in chat clickable: each recognised coordinate becomes a link that runs
 * {@code /wynnmappin <x> <z> [y]}, which pins it on the map.
 *
 * <p>Recognised forms, in priority order: labeled {@code x y z}, unlabeled triples, labeled
 * {@code x z}, comma-separated pairs and whitespace-separated pairs. Numbers glued to letters,
 * dots, colons or dashes are not matched, and values outside {@code ±60000} (or a y outside
 * {@code -512..1024}) are rejected. The message is rebuilt with its original styling.
 */
public final class ChatCoords {
    public static final String COMMAND = "wynnmappin";

    private static final int LINK_COLOR = 0x4DD0E1;

    /** Labeled {@code x , y , z}; commas and whitespace mix freely as separators. */
    private static final Pattern LABELED_XYZ = Pattern.compile(
            "(?i)\\bx:?\\s*(-?\\d{1,6})[,\\s]+y:?\\s*(-?\\d{1,4})[,\\s]+z:?\\s*(-?\\d{1,6})");
    /** Unlabeled {@code x y z} triple, separated by commas or whitespace. */
    private static final Pattern TRIPLE = Pattern.compile(
            "(?<![\\w.:-])(-?\\d{1,6})\\s*[,\\s]\\s*(-?\\d{1,4})\\s*[,\\s]\\s*(-?\\d{1,6})(?![\\w.:-])");
    /** Labeled {@code x , z} pair. */
    private static final Pattern LABELED_XZ = Pattern.compile(
            "(?i)\\bx:?\\s*(-?\\d{1,6})[,\\s]+z:?\\s*(-?\\d{1,6})");
    /** Unlabeled comma-separated pair. */
    private static final Pattern PAIR = Pattern.compile(
            "(?<![\\w.:-])(-?\\d{1,6})\\s*,\\s*(-?\\d{1,6})(?![\\w.:-])");
    /** Unlabeled whitespace-separated {@code x z} pair. */
    private static final Pattern PAIR_SPACE = Pattern.compile(
            "(?<![\\w.:-])(-?\\d{1,6})\\s+(-?\\d{1,6})(?![\\w.:-])");

    /**
     * Among matches at the same start, a lower priority value wins. When hasY is false, y is 0 and
     * unused.
     */
    private record Match(int start, int end, int x, int z, int y, boolean hasY, int priority) {}

    private ChatCoords() {}

    public static void registerCommand(
            CommandDispatcher<FabricClientCommandSource> dispatcher) {
        // The argument order is x, z, then an optional y, unlike the x y z order of chat triples.
        dispatcher.register(ClientCommandManager.literal(COMMAND)
                .then(ClientCommandManager.argument("x", IntegerArgumentType.integer())
                        .then(ClientCommandManager.argument("z", IntegerArgumentType.integer())
                                .executes(ctx -> {
                                    ChatPins.pinFromCommand(
                                            IntegerArgumentType.getInteger(ctx, "x"),
                                            IntegerArgumentType.getInteger(ctx, "z"), false, 0);
                                    return 1;
                                })
                                .then(ClientCommandManager.argument("y", IntegerArgumentType.integer())
                                        .executes(ctx -> {
                                            ChatPins.pinFromCommand(
                                                    IntegerArgumentType.getInteger(ctx, "x"),
                                                    IntegerArgumentType.getInteger(ctx, "z"), true,
                                                    IntegerArgumentType.getInteger(ctx, "y"));
                                            return 1;
                                        })))));
    }

    /** Never throws; on any failure returns the original message. */
    public static class_2561 linkCoordinates(class_2561 message) {
        try {
            return doLink(message);
        } catch (Exception e) {
            // Any runtime failure while rebuilding leaves the message exactly as it arrived.
            return message;
        }
    }

    private static class_2561 doLink(class_2561 message) {
        // One pass builds both the text and a per-char style list, so they can never disagree.
        List<class_2583> styles = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        message.method_27658((style, asString) -> {
            // There is one style entry per UTF-16 char, so styles.get(i) lines up with the regex
            // indices into full.
            for (int k = 0; k < asString.length(); k++) styles.add(style);
            builder.append(asString);
            // Returning empty keeps the visit going through every segment.
            return Optional.empty();
        }, class_2583.field_24360);
        String full = builder.toString();
        if (full.isEmpty()) return message;

        List<Match> matches = collect(full);
        // Returning the same object leaves the original styling untouched when there is nothing to
        // link.
        if (matches.isEmpty()) return message;

        int[] matchOf = new int[full.length()];
        Arrays.fill(matchOf, -1);
        for (int mi = 0; mi < matches.size(); mi++) {
            Match m = matches.get(mi);
            // After collect, matches never overlap, so each char belongs to at most one match; -1
            // marks plain text.
            for (int i = m.start; i < m.end && i < matchOf.length; i++) matchOf[i] = mi;
        }

        class_5250 out = class_2561.method_43473();
        int i = 0;
        while (i < full.length()) {
            int mo = matchOf[i];
            class_2583 baseStyle = styles.get(i);
            int j = i + 1;
            // Plain runs break at every style change, compared by identity. A link run spans its
            // whole match and takes its first char's style, so a half-bold coordinate becomes one
            // link styled like its first digit.
            while (j < full.length() && matchOf[j] == mo
                    && (mo != -1 || styles.get(j) == baseStyle)) j++;
            String run = full.substring(i, j);
            if (mo == -1) {
                out.method_10852(class_2561.method_43470(run).method_10862(baseStyle));
            } else {
                Match m = matches.get(mo);
                // The command orders the numbers x z y, so "100 64 -200" in chat becomes
                // "/wynnmappin 100 -200 64".
                String cmd = m.hasY ? "/wynnmappin " + m.x + " " + m.z + " " + m.y
                        : "/wynnmappin " + m.x + " " + m.z;
                // The run keeps its own style apart from the overridden color, the click command
                // and the hover text.
                class_2583 linked = baseStyle.method_36139(LINK_COLOR).method_30938(true)
                        .method_10958(new class_2558.class_10609(cmd))
                        .method_10949(new class_2568.class_10613(
                                class_2561.method_43470("Click to pin " + m.x + ", " + m.z)));
                out.method_10852(class_2561.method_43470(run).method_10862(linked));
            }
            i = j;
        }
        return out;
    }

    /** Picks a non-overlapping set of links (earlier start wins, then higher priority, then longer). */
    private static List<Match> collect(String s) {
        List<Match> all = new ArrayList<>();
        addMatches(all, LABELED_XYZ.matcher(s), true, 0);
        addMatches(all, TRIPLE.matcher(s), true, 1);
        addMatches(all, LABELED_XZ.matcher(s), false, 2);
        addMatches(all, PAIR.matcher(s), false, 3);
        addMatches(all, PAIR_SPACE.matcher(s), false, 4);
        // Matches are sorted by start, then priority, then longer first, and taken greedily. In
        // "100 64 -200", the triple and the pair "100 64" both start at 0; the triple wins and the
        // pair is dropped.
        all.sort((a, b) -> a.start != b.start ? Integer.compare(a.start, b.start)
                : a.priority != b.priority ? Integer.compare(a.priority, b.priority)
                : Integer.compare(b.end - b.start, a.end - a.start));
        List<Match> out = new ArrayList<>();
        int lastEnd = 0;
        for (Match m : all) {
            // End is exclusive, so a match may start exactly where the previous one ends. A later
            // match that overlaps an accepted one is dropped even if its priority is higher.
            if (m.start >= lastEnd) {
                out.add(m);
                lastEnd = m.end;
            }
        }
        return out;
    }

    private static void addMatches(List<Match> out, Matcher matcher, boolean hasY, int priority) {
        while (matcher.find()) {
            try {
                int x = Integer.parseInt(matcher.group(1));
                int y = 0;
                int z;
                if (hasY) {
                    // In the triple patterns the groups are ordered x, y, z.
                    y = Integer.parseInt(matcher.group(2));
                    z = Integer.parseInt(matcher.group(3));
                } else {
                    z = Integer.parseInt(matcher.group(2));
                }
                // Bounds are inclusive: x and z up to ±60000, y from -512 to 1024. A rejected
                // match still consumes its text for this pattern, because find resumes after it.
                if (Math.abs(x) > 60000 || Math.abs(z) > 60000) continue;
                if (hasY && (y < -512 || y > 1024)) continue;
                out.add(new Match(matcher.start(), matcher.end(), x, z, y, hasY, priority));
            } catch (NumberFormatException ignored) {
                // not parseable as an int: skip
            }
        }
    }

}
