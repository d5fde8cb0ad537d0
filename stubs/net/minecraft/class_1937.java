package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's World (intermediary class_1937): a dimension of chunks that keep the
 * blocks set into them, between a bottom Y and bottom Y + height. Setting a block in a chunk
 * that does not exist yet creates the chunk.
 */
public abstract class class_1937 implements class_1920 {
    private static final class_5321<?> WORLD_REGISTRY = class_5321.method_29180(class_2960.method_60656("dimension"));
    /** OVERWORLD. */
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(WORLD_REGISTRY, class_2960.method_60656("overworld"));

    private final class_5321<class_1937> registryKey;
    private final int bottomY;
    private final int height;
    private final Map<Long, class_2818> chunks = new HashMap<>();

    protected class_1937(class_5321<class_1937> registryKey, int bottomY, int height) {
        this.registryKey = registryKey;
        this.bottomY = bottomY;
        this.height = height;
    }

    /** getRegistryKey. */
    public class_5321<class_1937> method_27983() {
        return registryKey;
    }

    /** getBottomY. */
    public int method_31607() {
        return bottomY;
    }

    /** getHeight. */
    public int method_31605() {
        return height;
    }

    /** getChunk(chunkX, chunkZ): the chunk, created empty if the world has none there yet. */
    public class_2818 method_8497(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(class_1923.method_8331(chunkX, chunkZ),
                key -> new class_2818(this, new class_1923(chunkX, chunkZ)));
    }

    /** getWorldChunk(pos). */
    public class_2818 method_8500(class_2338 pos) {
        return method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    /** setBlockState(pos, state, flags): true if the block changed. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (pos.method_10264() < bottomY || pos.method_10264() >= bottomY + height) {
            return false;
        }
        return method_8500(pos).method_12010(pos, state, flags) != null;
    }

    /** setBlockState(pos, state) with the default flags (3: notify listeners and neighbours). */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }
}
