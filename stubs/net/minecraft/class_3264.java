package net.minecraft;

/** Stand-in for Minecraft's ResourceType (intermediary class_3264): client assets. */
public enum class_3264 {
    /** CLIENT_RESOURCES: the "assets" directory. */
    field_14188
}
