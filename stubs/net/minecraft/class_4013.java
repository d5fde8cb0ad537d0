package net.minecraft;

/**
 * Stand-in for Minecraft's SynchronousResourceReloader (intermediary class_4013): a reload
 * listener that does its whole work on the reload call.
 */
public interface class_4013 {
    /** reload(manager). */
    void method_14491(class_3300 manager);
}
