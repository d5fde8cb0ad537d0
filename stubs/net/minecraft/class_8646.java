package net.minecraft;

/**
 * Stand-in for Minecraft's ScoreboardDisplaySlot (intermediary class_8646): where an objective
 * is shown.
 */
public enum class_8646 {
    /** LIST (the player list). */
    field_45156,
    /** SIDEBAR. */
    field_45157,
    /** BELOW_NAME. */
    field_45158
}
