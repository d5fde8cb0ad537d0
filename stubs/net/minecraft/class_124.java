package net.minecraft;

import java.util.Locale;

/**
 * Stand-in for Minecraft's Formatting (intermediary class_124): the chat colours with their
 * RGB values and section-sign codes, and the text modifiers (bold, italic, ...) plus RESET.
 */
public enum class_124 {
    field_1074('0', 0x000000),   // BLACK
    field_1058('1', 0x0000AA),   // DARK_BLUE
    field_1077('2', 0x00AA00),   // DARK_GREEN
    field_1062('3', 0x00AAAA),   // DARK_AQUA
    field_1079('4', 0xAA0000),   // DARK_RED
    field_1064('5', 0xAA00AA),   // DARK_PURPLE
    field_1065('6', 0xFFAA00),   // GOLD
    field_1080('7', 0xAAAAAA),   // GRAY
    field_1063('8', 0x555555),   // DARK_GRAY
    field_1078('9', 0x5555FF),   // BLUE
    field_1060('a', 0x55FF55),   // GREEN
    field_1075('b', 0x55FFFF),   // AQUA
    field_1061('c', 0xFF5555),   // RED
    field_1076('d', 0xFF55FF),   // LIGHT_PURPLE
    field_1054('e', 0xFFFF55),   // YELLOW
    field_1068('f', 0xFFFFFF),   // WHITE
    field_1051('k', true),       // OBFUSCATED
    field_1067('l', true),       // BOLD
    field_1055('m', true),       // STRIKETHROUGH
    field_1073('n', true),       // UNDERLINE
    field_1056('o', true),       // ITALIC
    field_1070('r', false);      // RESET

    private static final String[] NAMES = {
        "black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple", "gold", "gray",
        "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white",
        "obfuscated", "bold", "strikethrough", "underline", "italic", "reset"
    };

    private final char code;
    private final Integer colorValue;
    private final boolean modifier;

    class_124(char code, int colorValue) {
        this.code = code;
        this.colorValue = colorValue;
        this.modifier = false;
    }

    class_124(char code, boolean modifier) {
        this.code = code;
        this.colorValue = null;
        this.modifier = modifier;
    }

    /** getColorValue: 0xRRGGBB for a colour, null for a modifier or RESET. */
    public Integer method_532() {
        return colorValue;
    }

    /** isColor. */
    public boolean method_543() {
        return !modifier && this != field_1070;
    }

    /** isModifier. */
    public boolean method_542() {
        return modifier;
    }

    /** getName: the lower-case name, e.g. "gold". */
    public String method_537() {
        return NAMES[ordinal()].toLowerCase(Locale.ROOT);
    }

    /** The code character after the section sign, e.g. '6' for gold. */
    public char code() {
        return code;
    }

    /** The section-sign code, e.g. "\u00a76", as Minecraft prints a formatting. */
    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
