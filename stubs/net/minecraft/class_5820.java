package net.minecraft;

/**
 * Stand-in for Minecraft's CheckedRandom (intermediary class_5820): a seeded random
 * source; nothing draws from it, so it keeps no state.
 */
public class class_5820 implements class_5819 {
    public class_5820(long seed) {
    }
}
