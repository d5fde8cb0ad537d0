package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.minecraft.class_11659;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_757;

/**
 * Stand-in for Fabric API's WorldRenderContext: what world render listeners are handed (the
 * game renderer, the pose stack, the vertex consumers and the command queue).
 */
public interface WorldRenderContext {

    class_757 gameRenderer();

    class_4587 matrices();

    class_4597 consumers();

    class_11659 commandQueue();

    /** A context over the given parts, for the host to fire events with. */
    static WorldRenderContext of(class_757 gameRenderer, class_4587 matrices, class_4597 consumers,
                                 class_11659 commandQueue) {
        return new WorldRenderContext() {
            @Override
            public class_757 gameRenderer() {
                return gameRenderer;
            }

            @Override
            public class_4587 matrices() {
                return matrices;
            }

            @Override
            public class_4597 consumers() {
                return consumers;
            }

            @Override
            public class_11659 commandQueue() {
                return commandQueue;
            }
        };
    }
}
