package net.minecraft;

/** Stand-in for Minecraft's Hand (intermediary class_1268): only the off hand is named. */
public enum class_1268 {
    field_5810 // OFF_HAND
}
