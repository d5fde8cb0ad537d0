package net.minecraft;

/** Stand-in for Minecraft's TagKey (intermediary class_6862): the id of a tag of T. */
public record class_6862<T>(class_2960 comp_327) {
    /** of(registry, id), the registry being implied by T here. */
    public static <T> class_6862<T> method_40092(class_2960 id) {
        return new class_6862<>(id);
    }

    @Override
    public String toString() {
        return "TagKey[" + comp_327 + "]";
    }
}
