package net.minecraft;

/** Stand-in for Minecraft's Items (intermediary class_1802): the item kinds the mod names. */
public class class_1802 {
    /** AIR: the empty item. */
    public static final class_1792 field_8162 = new class_1792(class_2960.method_60656("air"));
    /** POTION */
    public static final class_1792 field_8574 = new class_1792(class_2960.method_60656("potion"));
}
