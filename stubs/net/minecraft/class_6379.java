package net.minecraft;

/**
 * Stand-in for Minecraft's Selectable (intermediary class_6379): an element the narrator can
 * describe.
 */
public interface class_6379 {
}
