package net.minecraft;

/**
 * Stand-in for Minecraft's RenderTickCounter (intermediary class_9779): the fraction of the
 * current tick that has passed at this frame.
 */
@FunctionalInterface
public interface class_9779 {

    /** getTickProgress(ignoreFreeze). */
    float method_60637(boolean ignoreFreeze);
}
