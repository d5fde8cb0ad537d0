package net.minecraft;

/** Stand-in for Minecraft's SimpleOption (intermediary class_7172): one named option value. */
public class class_7172<T> {
    private final String key;
    private T value;

    public class_7172(String key, T defaultValue) {
        this.key = key;
        this.value = defaultValue;
    }

    /** getValue */
    public T method_41753() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
