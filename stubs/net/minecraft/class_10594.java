package net.minecraft;

/**
 * Stand-in for a Minecraft low-vegetation plant block class added in 1.21.5 (intermediary
 * class_10594): a plant block kind that the map treats as foliage.
 */
public class class_10594 extends class_2248 {
    @SafeVarargs
    public class_10594(class_3620 mapColor, class_6862<class_2248>... tags) {
        super(mapColor, tags);
    }
}
