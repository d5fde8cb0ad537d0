package net.minecraft;

/**
 * Stand-in for Minecraft's MapColor (intermediary class_3620): the colour a block shows on a
 * vanilla map, with the ids and RGB values the game uses for these entries.
 */
public class class_3620 {
    /** CLEAR: no map colour. */
    public static final class_3620 field_16008 = new class_3620(0, 0);
    /** PALE_GREEN (grass). */
    public static final class_3620 field_15999 = new class_3620(1, 0x7FB238);
    /** PALE_YELLOW (sand). */
    public static final class_3620 field_15986 = new class_3620(2, 0xF7E9A3);
    /** DARK_GREEN (plants, leaves). */
    public static final class_3620 field_16004 = new class_3620(7, 0x007C00);
    /** DIRT_BROWN. */
    public static final class_3620 field_16000 = new class_3620(10, 0x976D4D);
    /** STONE_GRAY. */
    public static final class_3620 field_16023 = new class_3620(11, 0x707070);
    /** WATER_BLUE. */
    public static final class_3620 field_16019 = new class_3620(12, 0x4040FF);

    /** color: 0xRRGGBB. */
    public final int field_16011;
    /** id. */
    public final int field_16021;

    private class_3620(int id, int color) {
        this.field_16021 = id;
        this.field_16011 = color;
    }

    @Override
    public String toString() {
        return "MapColor[" + field_16021 + ", #" + String.format("%06X", field_16011) + "]";
    }
}
