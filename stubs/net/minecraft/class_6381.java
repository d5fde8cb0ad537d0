package net.minecraft;

/**
 * Stand-in for Minecraft's NarrationPart (intermediary class_6381): the kind of a narrated part.
 */
public enum class_6381 {
    TITLE,
    USAGE
}
