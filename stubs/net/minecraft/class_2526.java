package net.minecraft;

/** Stand-in for Minecraft's ShortPlantBlock (intermediary class_2526): a short grass-like plant (short grass, fern), drawn as a crossed model. */
public class class_2526 extends class_2248 {
    @SafeVarargs
    public class_2526(class_3620 mapColor, class_6862<class_2248>... tags) {
        super(mapColor, tags);
    }
}
