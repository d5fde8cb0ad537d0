package net.minecraft;

/**
 * Stand-in for Minecraft's HoverEvent (intermediary class_2568): since 1.21.5 an interface whose
 * variants are records; only the ShowText variant is built by the mod.
 */
public interface class_2568 {

    /** ShowText: hovering shows the text {@code comp_3510}. */
    record class_10613(class_2561 comp_3510) implements class_2568 {
    }
}
