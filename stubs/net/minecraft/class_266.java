package net.minecraft;

/**
 * Stand-in for Minecraft's ScoreboardObjective (intermediary class_266): a named objective of a
 * scoreboard with the display name shown as the sidebar title.
 */
public class class_266 {

    private final class_269 scoreboard;
    private final String name;
    private class_2561 displayName;

    public class_266(class_269 scoreboard, String name, class_2561 displayName) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = displayName;
    }

    /** getName. */
    public String method_1113() {
        return name;
    }

    /** getDisplayName. */
    public class_2561 method_1114() {
        return displayName;
    }

    /** setDisplayName. */
    public void method_1121(class_2561 displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return "Objective{" + name + "}";
    }
}
