package net.minecraft;

/** Stand-in for Minecraft's BlockView (intermediary class_1922): something blocks can be read from. */
public interface class_1922 {
}
