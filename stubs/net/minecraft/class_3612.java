package net.minecraft;

/** Stand-in for Minecraft's Fluids (intermediary class_3612): the fluids the stand-in world has. */
public final class class_3612 {
    /** EMPTY: no fluid. */
    public static final class_3611 field_15906 = new class_3611("minecraft:empty", true);
    /** FLOWING_WATER. */
    public static final class_3611 field_15909 = new class_3611("minecraft:flowing_water", false);
    /** WATER (source). */
    public static final class_3611 field_15910 = new class_3611("minecraft:water", false);

    private class_3612() {
    }
}
