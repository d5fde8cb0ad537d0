package net.minecraft;

/** Stand-in for Minecraft's FlowerBlock (intermediary class_2356): a small flower, drawn as a crossed model. */
public class class_2356 extends class_2248 {
    @SafeVarargs
    public class_2356(class_3620 mapColor, class_6862<class_2248>... tags) {
        super(mapColor, tags);
    }
}
