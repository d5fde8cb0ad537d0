package net.minecraft;

/** Stand-in for Minecraft's BlockTags (intermediary class_3481): the block tags the map reads. */
public final class class_3481 {
    /** LEAVES. */
    public static final class_6862<class_2248> field_15503 = class_6862.method_40092(class_2960.method_60656("leaves"));
    /** SMALL_FLOWERS. */
    public static final class_6862<class_2248> field_15480 = class_6862.method_40092(class_2960.method_60656("small_flowers"));
    /** FLOWERS (small and tall flowers). */
    public static final class_6862<class_2248> field_20339 = class_6862.method_40092(class_2960.method_60656("flowers"));

    private class_3481() {
    }
}
