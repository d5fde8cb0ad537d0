package net.minecraft;

/**
 * Stand-in for Minecraft's MouseInput (intermediary class_11910): which mouse button (0 left,
 * 1 right, 2 middle) and the modifier bits held with it.
 */
public record class_11910(int comp_4801, int comp_4797) {
}
