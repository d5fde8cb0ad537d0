package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's WorldChunk (intermediary class_2818): a 16-wide column of block states
 * from the world's bottom Y up its height, stored in 16-high sections allocated on first use,
 * with a WORLD_SURFACE heightmap kept up to date as blocks are set.
 */
public class class_2818 {
    private final class_1937 world;
    private final class_1923 pos;
    private final class_2680[][] sections;
    private final Map<class_2902.class_2903, class_2902> heightmaps = new EnumMap<>(class_2902.class_2903.class);

    public class_2818(class_1937 world, class_1923 pos) {
        this.world = world;
        this.pos = pos;
        this.sections = new class_2680[(world.method_31605() + 15) >> 4][];
        for (class_2902.class_2903 type : class_2902.class_2903.values()) {
            heightmaps.put(type, new class_2902(this, type));
        }
    }

    /** getPos. */
    public class_1923 method_12004() {
        return pos;
    }

    int getBottomY() {
        return world.method_31607();
    }

    /** getBlockState(pos): air outside the chunk's height or where nothing was set. */
    public class_2680 method_8320(class_2338 blockPos) {
        int index = blockPos.method_10264() - world.method_31607();
        if (index < 0 || index >= world.method_31605()) {
            return class_2246.field_10124.method_9564();
        }
        class_2680[] section = sections[index >> 4];
        if (section == null) {
            return class_2246.field_10124.method_9564();
        }
        class_2680 state = section[cell(blockPos.method_10263(), index, blockPos.method_10260())];
        return state == null ? class_2246.field_10124.method_9564() : state;
    }

    /**
     * setBlockState(pos, state, flags): stores the state and updates the heightmaps; returns the
     * previous state, or null when nothing changed (or the position is outside the height).
     */
    public class_2680 method_12010(class_2338 blockPos, class_2680 state, int flags) {
        int index = blockPos.method_10264() - world.method_31607();
        if (index < 0 || index >= world.method_31605()) {
            return null;
        }
        class_2680[] section = sections[index >> 4];
        if (section == null) {
            if (state.method_26215()) {
                return null;
            }
            section = sections[index >> 4] = new class_2680[16 * 16 * 16];
        }
        int cell = cell(blockPos.method_10263(), index, blockPos.method_10260());
        class_2680 old = section[cell] == null ? class_2246.field_10124.method_9564() : section[cell];
        if (old == state) {
            return null;
        }
        section[cell] = state;
        for (class_2902 heightmap : heightmaps.values()) {
            heightmap.method_12597(blockPos.method_10263() & 15, blockPos.method_10264(),
                    blockPos.method_10260() & 15, state);
        }
        return old;
    }

    /** sampleHeightmap(type, x, z): the Y of the column's highest matching block (bottom Y - 1 if none). */
    public int method_12005(class_2902.class_2903 type, int x, int z) {
        return heightmaps.get(type).method_12603(x & 15, z & 15) - 1;
    }

    private static int cell(int x, int yIndex, int z) {
        return ((yIndex & 15) << 8) | ((z & 15) << 4) | (x & 15);
    }

    @Override
    public String toString() {
        return "WorldChunk" + pos;
    }
}
