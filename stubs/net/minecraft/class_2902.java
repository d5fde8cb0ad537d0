package net.minecraft;

/**
 * Stand-in for Minecraft's Heightmap (intermediary class_2902): per column of a chunk, one above
 * the highest block matching the heightmap's type (the chunk's bottom Y for an empty column),
 * kept up to date as blocks are set.
 */
public class class_2902 {
    private final class_2818 chunk;
    private final class_2903 type;
    private final int[] heights = new int[256];

    public class_2902(class_2818 chunk, class_2903 type) {
        this.chunk = chunk;
        this.type = type;
        java.util.Arrays.fill(heights, chunk.getBottomY());
    }

    /** get(x, z): one above the highest matching block of the column. */
    public int method_12603(int x, int z) {
        return heights[(x & 15) + (z & 15) * 16];
    }

    /** trackUpdate(x, y, z, state): updates the column after a block change; true if it moved. */
    public boolean method_12597(int x, int y, int z, class_2680 state) {
        int i = (x & 15) + (z & 15) * 16;
        int top = heights[i];
        if (y <= top - 2) {
            return false;
        }
        if (type.matches(state)) {
            if (y >= top) {
                heights[i] = y + 1;
                return true;
            }
            return false;
        }
        if (top - 1 == y) {
            class_2338.class_2339 pos = new class_2338.class_2339();
            int worldX = chunk.method_12004().method_8326() + (x & 15);
            int worldZ = chunk.method_12004().method_8328() + (z & 15);
            for (int below = y - 1; below >= chunk.getBottomY(); below--) {
                pos.method_10103(worldX, below, worldZ);
                if (type.matches(chunk.method_8320(pos))) {
                    heights[i] = below + 1;
                    return true;
                }
            }
            heights[i] = chunk.getBottomY();
            return true;
        }
        return false;
    }

    /** Stand-in for Heightmap.Type (intermediary class_2903): which blocks a heightmap counts. */
    public enum class_2903 {
        /** WORLD_SURFACE: every non-air block. */
        field_13202;

        boolean matches(class_2680 state) {
            return !state.method_26215();
        }
    }
}
