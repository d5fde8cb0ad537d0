package dev.welbero.wynnmap.poi;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_11719;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_8113;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Identifies the display entities Wynncraft uses as floating world markers, so
 * they can be hidden while a content target is being tracked.
 */
public final class ServerMarkerFilter {

    private static final Logger LOGGER = LoggerFactory.getLogger("wynnmap");
    /** The font used by the marker labels. */
    private static final class_2960 MARKER_FONT = class_2960.method_60656("marker");

    /**
     * Entity ids are logged once each. The set only grows while wynnmap.logMarkers is set, since
     * the add is short-circuited otherwise.
     */
    private static final Set<Integer> loggedEntities = new HashSet<>();

    private ServerMarkerFilter() {}

    /**
     * Whether {@code entity} is a marker display entity that should be hidden:
     * text in the marker font or shaped like a marker, or a potion item display.
     */
    public static boolean shouldHide(class_1297 entity) {
        // Nothing other than a class_8113 is ever hidden.
        if (!(entity instanceof class_8113)) {
            return false;
        }
        // Markers are only hidden while a content target is being tracked.
        if (ContentTracker.get().drivenTarget() == null) {
            return false;
        }
        boolean hide = false;
        String detail = "";

        if (entity instanceof class_8113.class_8123 textDisplay) {
            class_2561 text = textDisplay.method_48915();
            boolean markerFont = usesMarkerFont(text);
            // Missing text is treated as empty, which has no glyph and so never counts as a
            // marker.
            boolean markerText = looksLikeMarkerText(text == null ? "" : text.getString());
            hide = markerFont || markerText;
            detail = "markerFont=" + markerFont + " markerText=" + markerText;
        } else if (entity instanceof class_8113.class_8122 itemDisplay) {
            class_1799 stack = itemDisplay.method_48900();
            // Potion item displays are treated as markers.
            hide = stack.method_31574(class_1802.field_8574);
            detail = "item=" + stack + " potion=" + hide;
        }

        // The property check runs first, so without it no entity ids are recorded.
        if (Boolean.getBoolean("wynnmap.logMarkers") && loggedEntities.add(entity.method_5628())) {
            String text = entity instanceof class_8113.class_8123 textDisplay ? String.valueOf(textDisplay.method_48915()) : "-";
            LOGGER.info("Display entity: {} at {},{},{} hide={} {} text={}", entity.getClass().getSimpleName(),
                    entity.method_23317(), entity.method_23318(), entity.method_23321(), hide, detail, text);
        }
        return hide;
    }

    /** Whether any fragment of {@code text} is styled with the marker font. */
    private static boolean usesMarkerFont(class_2561 text) {
        if (text == null) {
            return false;
        }
        // Visiting stops at the first fragment returning a value. With no marker-font fragment the
        // result is false.
        return text.<Boolean>method_27658((style, string) -> {
            class_11719 fontDescription = style.method_27708();
            if (fontDescription instanceof class_11719.class_11721 font && MARKER_FONT.equals(font.comp_4590())) {
                return Optional.of(true);
            }
            return Optional.empty();
        }, class_2583.field_24360).orElse(false);
    }

    /**
     * Recognizes marker text by content alone: private-use glyphs, optionally
     * together with a distance such as "12m" or "1.5km".
     *
     * <p>Spaces and control characters are ignored; any other character that is
     * not a glyph must belong to the distance.
     */
    private static boolean looksLikeMarkerText(String plain) {
        StringBuilder visible = new StringBuilder();
        boolean anyGlyph = false;
        for (int i = 0; i < plain.length(); ) {
            // Iterates by code point so a supplementary glyph, stored as a surrogate pair, is seen
            // whole.
            int cp = plain.codePointAt(i);
            i += Character.charCount(cp);
            // Covers the BMP private-use block and both supplementary private-use planes.
            boolean isGlyph = (cp >= 0xE000 && cp <= 0xF8FF) || (cp >= 0xF0000 && cp <= 0x10FFFD);
            if (isGlyph) {
                anyGlyph = true;
            } else if (cp > 0x20) {
                visible.appendCodePoint(cp);
            }
        }
        String rest = visible.toString();
        if (rest.isEmpty()) {
            return anyGlyph; // glyphs alone: an icon-only marker
        }
        // A distance only counts as a marker when it comes with glyphs.
        return anyGlyph && rest.matches("\\d+(?:[.,]\\d+)?[kK]?[mM]");
    }
}
