package net.minecraft;

/**
 * Stand-in for Minecraft's StyleSpriteSource (intermediary class_11719, 1.21.9): where a style
 * takes its glyphs from; its Font variant names a font by identifier.
 */
public interface class_11719 {

    /** Font: glyphs from the font {@code comp_4590}, e.g. "minecraft:default". */
    record class_11721(class_2960 comp_4590) implements class_11719 {
    }
}
