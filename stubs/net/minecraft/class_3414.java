package net.minecraft;

/** Stand-in for Minecraft's SoundEvent (intermediary class_3414): a sound named by its id. */
public class class_3414 {
    private final class_2960 id;

    public class_3414(class_2960 id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
