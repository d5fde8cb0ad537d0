package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2818;
import net.minecraft.class_638;

/**
 * Stand-in for Fabric API's ClientChunkEvents: fired by the client chunk manager when a chunk is
 * loaded into the client world.
 */
public final class ClientChunkEvents {
    public static final Event<Load> CHUNK_LOAD = new Event<>(listeners -> (world, chunk) -> {
        for (Load listener : listeners) {
            listener.onChunkLoad(world, chunk);
        }
    });

    private ClientChunkEvents() {
    }

    @FunctionalInterface
    public interface Load {
        void onChunkLoad(class_638 world, class_2818 chunk);
    }
}
