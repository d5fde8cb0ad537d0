package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's BlockModelPart (intermediary class_10889): quads of one baked model. */
public interface class_10889 {
    /** getQuads(side): the quads culled by that side, or the unculled quads for null. */
    List<class_777> method_68509(class_2350 side);

    /** particleSprite. */
    class_1058 comp_3752();
}
