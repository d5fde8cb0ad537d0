package net.minecraft;

/**
 * Stand-in for Minecraft's ScoreboardDisplaySlot (intermediary class_8646): where an objective
 * is shown.
 */
public enum class_8646 {
    /** SIDEBAR. */
    field_45157
}
