package net.minecraft;

/** Stand-in for Minecraft's TallPlantBlock (intermediary class_2320): a two-block-tall plant (tall grass, large fern, tall flowers), drawn as a crossed model. */
public class class_2320 extends class_2248 {
    @SafeVarargs
    public class_2320(class_3620 mapColor, class_6862<class_2248>... tags) {
        super(mapColor, tags);
    }
}
