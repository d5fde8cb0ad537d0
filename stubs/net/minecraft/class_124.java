package net.minecraft;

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
    field_1051('k'),             // OBFUSCATED
    field_1067('l'),             // BOLD
    field_1055('m'),             // STRIKETHROUGH
    field_1073('n'),             // UNDERLINE
    field_1056('o'),             // ITALIC
    field_1070('r');             // RESET

    private final char code;
    private final Integer colorValue;

    class_124(char code, int colorValue) {
        this.code = code;
        this.colorValue = colorValue;
    }

    class_124(char code) {
        this.code = code;
        this.colorValue = null;
    }

    /** getColorValue: 0xRRGGBB for a colour, null for a modifier or RESET. */
    public Integer method_532() {
        return colorValue;
    }

    /** The section-sign code, e.g. "\u00a76", as Minecraft prints a formatting. */
    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
