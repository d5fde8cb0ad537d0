package net.minecraft;

/**
 * Stand-in for Minecraft's BlockColorProvider (intermediary class_322): the tint of a block's
 * tinted quads, as 0xRRGGBB (-1: no tint). World and position may be null.
 */
@FunctionalInterface
public interface class_322 {
    int getColor(class_2680 state, class_1920 world, class_2338 pos, int tintIndex);
}
