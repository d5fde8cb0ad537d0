package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's BlockStateModel (intermediary class_1087): the baked model of a block
 * state, made of parts chosen with a random source.
 */
public interface class_1087 {
    /** addParts(random, parts). */
    void method_68513(class_5819 random, List<class_10889> parts);

    /** getParts(random). */
    default List<class_10889> method_68512(class_5819 random) {
        List<class_10889> parts = new ArrayList<>();
        method_68513(random, parts);
        return parts;
    }

    /** particleSprite: the sprite that stands for the model. */
    class_1058 method_68511();
}
