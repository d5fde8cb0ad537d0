package net.minecraft;

import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;

/**
 * Stand-in for Minecraft's ClientChunkManager (intermediary class_631): knows which of its world's
 * chunks the client has loaded. Loading a chunk (as a chunk packet does) fires Fabric's
 * ClientChunkEvents.CHUNK_LOAD.
 */
public class class_631 {
    private final class_638 world;
    private final LongLinkedOpenHashSet loaded = new LongLinkedOpenHashSet();

    public class_631(class_638 world) {
        this.world = world;
    }

    /**
     * getChunk(x, z, status, create): the loaded chunk; when not loaded, the world's chunk data if
     * {@code create} is true, else null.
     */
    public class_2818 method_2857(int chunkX, int chunkZ, class_2806 status, boolean create) {
        if (loaded.contains(class_1923.method_8331(chunkX, chunkZ)) || create) {
            return world.method_8497(chunkX, chunkZ);
        }
        return null;
    }

    /** Loads a chunk (as a chunk data packet does) and fires CHUNK_LOAD when it was not loaded. */
    public class_2818 loadChunk(int chunkX, int chunkZ) {
        class_2818 chunk = world.method_8497(chunkX, chunkZ);
        if (loaded.add(class_1923.method_8331(chunkX, chunkZ))) {
            ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(world, chunk);
        }
        return chunk;
    }
}
