package net.minecraft;

/** Stand-in for Minecraft's SaveProperties (intermediary class_5219): a world save's level data. */
public interface class_5219 {
    /** getLevelName. */
    String method_150();
}
