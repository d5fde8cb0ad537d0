package net.minecraft;

import java.util.Objects;

/**
 * Stand-in for Minecraft's Style (intermediary class_2583): an immutable set of text
 * attributes. Every attribute may be unset (null), in which case a parent style supplies it
 * ({@link #method_27702}). The colour is kept as a 24-bit RGB value.
 */
public final class class_2583 {

    /** EMPTY: no attribute set. */
    public static final class_2583 field_24360 =
            new class_2583(null, null, null, null, null, null, null, null, null, null);

    private final Integer color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;
    private final String insertion;
    private final class_11719 font;

    private class_2583(Integer color, Boolean bold, Boolean italic, Boolean underlined,
                       Boolean strikethrough, Boolean obfuscated, class_2558 clickEvent,
                       class_2568 hoverEvent, String insertion, class_11719 font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.insertion = insertion;
        this.font = font;
    }

    private static class_2583 of(Integer color, Boolean bold, Boolean italic, Boolean underlined,
                                 Boolean strikethrough, Boolean obfuscated, class_2558 clickEvent,
                                 class_2568 hoverEvent, String insertion, class_11719 font) {
        class_2583 style = new class_2583(color, bold, italic, underlined, strikethrough, obfuscated,
                clickEvent, hoverEvent, insertion, font);
        return style.equals(field_24360) ? field_24360 : style;
    }

    /** isEmpty. */
    public boolean method_10967() {
        return this == field_24360;
    }

    /** getClickEvent. */
    public class_2558 method_10970() {
        return clickEvent;
    }

    /** getFont: the sprite source (font) set on this style, or null when unset. */
    public class_11719 method_27708() {
        return font;
    }

    /** withColor(Formatting): a colour formatting sets its colour; null or a non-colour clears it. */
    public class_2583 method_10977(class_124 formatting) {
        Integer rgb = formatting == null ? null : formatting.method_532();
        return of(rgb, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    /** withColor(int rgb): the top byte is dropped, as a TextColor keeps 24 bits. */
    public class_2583 method_36139(int rgb) {
        return of(rgb & 0xFFFFFF, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    /** withBold. */
    public class_2583 method_10982(Boolean value) {
        return of(color, value, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    /** withItalic. */
    public class_2583 method_10978(Boolean value) {
        return of(color, bold, value, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    /** withUnderline. */
    public class_2583 method_30938(Boolean value) {
        return of(color, bold, italic, value, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    /** withStrikethrough. */
    public class_2583 method_36140(Boolean value) {
        return of(color, bold, italic, underlined, value, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    /** withObfuscated. */
    public class_2583 method_36141(Boolean value) {
        return of(color, bold, italic, underlined, strikethrough, value, clickEvent, hoverEvent, insertion, font);
    }

    /** withClickEvent. */
    public class_2583 method_10958(class_2558 event) {
        return of(color, bold, italic, underlined, strikethrough, obfuscated, event, hoverEvent, insertion, font);
    }

    /** withHoverEvent. */
    public class_2583 method_10949(class_2568 event) {
        return of(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, event, insertion, font);
    }

    /** withFont. */
    public class_2583 method_27704(class_11719 value) {
        return of(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, value);
    }

    /**
     * withFormatting(Formatting): a colour sets the colour, a modifier sets its flag, RESET
     * gives the empty style.
     */
    public class_2583 method_27706(class_124 formatting) {
        if (formatting == null) {
            return this;
        }
        switch (formatting) {
            case field_1051:
                return method_36141(true);
            case field_1067:
                return method_10982(true);
            case field_1055:
                return method_36140(true);
            case field_1073:
                return method_30938(true);
            case field_1056:
                return method_10978(true);
            case field_1070:
                return field_24360;
            default:
                return method_10977(formatting);
        }
    }

    /** withParent: every attribute this style leaves unset is taken from {@code parent}. */
    public class_2583 method_27702(class_2583 parent) {
        if (this == field_24360) {
            return parent;
        }
        // A null parent gives this style back unchanged in this stub, unlike Minecraft's Style,
        // which reads the parent's fields and so throws a NullPointerException.
        if (parent == null || parent == field_24360) {
            return this;
        }
        return of(color != null ? color : parent.color,
                bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic,
                underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated,
                clickEvent != null ? clickEvent : parent.clickEvent,
                hoverEvent != null ? hoverEvent : parent.hoverEvent,
                insertion != null ? insertion : parent.insertion,
                font != null ? font : parent.font);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof class_2583 other)) {
            return false;
        }
        return Objects.equals(color, other.color) && Objects.equals(bold, other.bold)
                && Objects.equals(italic, other.italic) && Objects.equals(underlined, other.underlined)
                && Objects.equals(strikethrough, other.strikethrough)
                && Objects.equals(obfuscated, other.obfuscated)
                && Objects.equals(clickEvent, other.clickEvent) && Objects.equals(hoverEvent, other.hoverEvent)
                && Objects.equals(insertion, other.insertion) && Objects.equals(font, other.font);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent,
                insertion, font);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        if (color != null) sb.append(String.format("color=#%06X,", color));
        if (bold != null) sb.append("bold=").append(bold).append(',');
        if (italic != null) sb.append("italic=").append(italic).append(',');
        if (underlined != null) sb.append("underlined=").append(underlined).append(',');
        if (strikethrough != null) sb.append("strikethrough=").append(strikethrough).append(',');
        if (obfuscated != null) sb.append("obfuscated=").append(obfuscated).append(',');
        if (clickEvent != null) sb.append("clickEvent=").append(clickEvent).append(',');
        if (hoverEvent != null) sb.append("hoverEvent=").append(hoverEvent).append(',');
        if (insertion != null) sb.append("insertion=").append(insertion).append(',');
        if (font != null) sb.append("font=").append(font).append(',');
        if (sb.length() > 1) sb.setLength(sb.length() - 1);
        return sb.append('}').toString();
    }
}
