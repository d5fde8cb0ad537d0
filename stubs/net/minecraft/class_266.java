package net.minecraft;

/**
 * Stand-in for Minecraft's ScoreboardObjective (intermediary class_266): a named objective of a
 * scoreboard (its display name is not kept, as nothing reads it).
 */
public class class_266 {

    private final String name;

    public class_266(class_269 scoreboard, String name, class_2561 displayName) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Objective{" + name + "}";
    }
}
