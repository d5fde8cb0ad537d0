package net.minecraft;

/** Stand-in for Minecraft's Item (intermediary class_1792): an item kind named by its registry id. */
public class class_1792 {
    private final class_2960 id;

    public class_1792(class_2960 id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
