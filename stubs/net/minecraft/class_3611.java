package net.minecraft;

/** Stand-in for Minecraft's Fluid (intermediary class_3611): a fluid kind with its default state. */
public class class_3611 {
    private final String name;
    private final class_3610 defaultState;

    public class_3611(String name, boolean empty) {
        this.name = name;
        this.defaultState = new class_3610(this, empty);
    }

    /** getDefaultState. */
    public class_3610 method_15785() {
        return defaultState;
    }

    @Override
    public String toString() {
        return "Fluid{" + name + "}";
    }
}
