package net.minecraft;

/**
 * Stand-in for Minecraft's Selectable (intermediary class_6379): an element the narrator can
 * describe.
 */
public interface class_6379 {

    /** appendNarrations. */
    void method_37020(class_6382 builder);
}
