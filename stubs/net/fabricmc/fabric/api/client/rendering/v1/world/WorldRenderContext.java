package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

/**
 * Stand-in for Fabric API's WorldRenderContext: what world render listeners are handed (the
 * pose stack and the vertex consumers).
 */
public interface WorldRenderContext {

    class_4587 matrices();

    class_4597 consumers();

    /** A context over the given parts, for the host to fire events with. */
    static WorldRenderContext of(class_4587 matrices, class_4597 consumers) {
        return new WorldRenderContext() {
            @Override
            public class_4587 matrices() {
                return matrices;
            }

            @Override
            public class_4597 consumers() {
                return consumers;
            }
        };
    }
}
