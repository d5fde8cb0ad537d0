/*
 * Turns loaded chunks into 16x16 opaque color tiles for MapManager, a bounded number per tick.
 * Chunk positions enter a FIFO queue through enqueue, with a parallel set so a chunk is waiting at
 * most once; tick requeues chunks around the player on two intervals and drains up to eight loaded
 * chunks. scanChunk first fills the shared heightPad from the chunk and its neighbours, then
 * colors each column from its visible surface, blending fluid over the floor beneath it, and
 * applies relief shading. The tile and heightPad arrays are reused for every scan, so putChunkTile
 * receives the same tile array each time.
 */
package dev.welbero.wynnmap.scan;

import dev.welbero.wynnmap.config.WynnmapConfig;
import dev.welbero.wynnmap.map.MapManager;
import dev.welbero.wynnmap.poi.WynncraftTerritories;
import dev.welbero.wynnmap.util.ColorUtil;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;

import net.minecraft.class_10594;
import net.minecraft.class_1923;
import net.minecraft.class_2248;
import net.minecraft.class_2320;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2526;
import net.minecraft.class_2680;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_3610;
import net.minecraft.class_638;

public final class ChunkScanner {
    private static final ChunkScanner INSTANCE = new ChunkScanner();

    public static ChunkScanner get() {
        return INSTANCE;
    }

    private static final int CHUNKS_PER_TICK = 8;
    /**
     * The 3x3 chunks around the player are requeued every 20 ticks and a wider square every 400
     * ticks.
     */
    private static final int NEAR_RESCAN_INTERVAL_TICKS = 20;
    private static final int FULL_RESCAN_INTERVAL_TICKS = 20 * 20;
    /**
     * Upper bound on the radius in chunks; radius 10 queues a 21x21 square of 441 chunks.
     */
    private static final int FULL_RESCAN_RADIUS = 10;

    /**
     * queue keeps order and queued mirrors its contents for duplicate checks, so both must be
     * changed together.
     */
    private final ArrayDeque<Long> queue = new ArrayDeque<>();
    private final LongOpenHashSet queued = new LongOpenHashSet();

    /**
     * Row-major output tile, index dz * 16 + dx, overwritten by every scan.
     */
    private final int[] tile = new int[256];

    /** Effective top Y per column of the chunk plus a 1-column border from the
     * neighbouring chunks (absent neighbours replicate the edge), 18 columns wide. */
    private final int[] heightPad = new int[18 * 18];
    /**
     * Advanced only on ticks that pass the world, active and off-map checks, and not reset by
     * clear.
     */
    private int tickCounter;

    private ChunkScanner() {
    }

    public void enqueue(class_1923 pos) {
        enqueue(pos.field_9181, pos.field_9180);
    }

    /**
     * Both coordinates are packed into one long; queued.add returns false for a chunk already
     * waiting, so duplicates are ignored.
     */
    public void enqueue(int chunkX, int chunkZ) {
        long key = class_1923.method_8331(chunkX, chunkZ);
        if (queued.add(key)) {
            queue.add(key);
        }
    }

    public void clear() {
        queue.clear();
        queued.clear();
    }

    /**
     * Pending work is dropped first, then the full 21x21 square around the player is queued.
     */
    public void onWorldChanged(class_310 client) {
        clear();
        enqueueAround(client, FULL_RESCAN_RADIUS);
    }

    /**
     * Queues the (2r+1)-square of chunks centred on the player's chunk, z rows from lowest to
     * highest; does nothing without a player.
     */
    private void enqueueAround(class_310 client, int radius) {
        if (client.field_1724 == null) {
            return;
        }
        class_1923 center = client.field_1724.method_31476();
        for (int dz = -radius; dz <= radius; dz++) {
            for (int dx = -radius; dx <= radius; dx++) {
                enqueue(center.field_9181 + dx, center.field_9180 + dz);
            }
        }
    }

    public void tick(class_310 client) {
        class_638 world = client.field_1687;
        // Clearing here means nothing queued before the map became inactive is scanned later.
        if (world == null || !MapManager.get().isActive()) {
            clear();
            return;
        }

        // Player off the map: discard all queued chunk scans.
        if (client.field_1724 != null
                && WynncraftTerritories.get().isOffMap(client.field_1724.method_23317(),
                        client.field_1724.method_23321())) {
            clear();
            return;
        }

        tickCounter++;
        if (tickCounter % NEAR_RESCAN_INTERVAL_TICKS == 0) {
            enqueueAround(client, 1);
        }
        // Radius is the smaller of 10 and the client option read here; at multiples of 400 both
        // intervals fire, and the set drops the overlapping 3x3 chunks.
        if (tickCounter % FULL_RESCAN_INTERVAL_TICKS == 0) {
            enqueueAround(client, Math.min(FULL_RESCAN_RADIUS, client.field_1690.method_42503().method_41753()));
        }

        int budget = CHUNKS_PER_TICK;
        while (budget > 0 && !queue.isEmpty()) {
            long key = queue.poll();
            // Removed from the set as soon as it leaves the queue, so the chunk can be queued
            // again by a later tick.
            queued.remove(key);
            int chunkX = class_1923.method_8325(key);
            int chunkZ = class_1923.method_8332(key);
            class_2818 chunk = getLoadedChunk(world, chunkX, chunkZ);
            if (chunk == null) {
                // Not loaded: dropped without using up the budget.
                continue;
            }
            scanChunk(world, chunk);
            budget--;
        }
    }

    private static class_2818 getLoadedChunk(class_638 world, int chunkX, int chunkZ) {
        // Don't force-load chunks that aren't already loaded.
        return world.method_2935().method_2857(chunkX, chunkZ, class_2806.field_12803, false);
    }

    /**
     * Writes one color per column into tile, then hands it to MapManager; the single mutable pos
     * is moved by every lookup, including those in fillPaddedHeights, so it must be reset before
     * each use.
     */
    private void scanChunk(class_638 world, class_2818 chunk) {
        class_1923 chunkPos = chunk.method_12004();
        int bottomY = world.method_31607();
        int startX = chunkPos.method_8326();
        int startZ = chunkPos.method_8328();
        BlockColorCache colors = BlockColorCache.get();
        class_2338.class_2339 pos = new class_2338.class_2339();
        fillPaddedHeights(world, chunk, chunkPos, bottomY, pos);

        for (int dz = 0; dz < 16; dz++) {
            for (int dx = 0; dx < 16; dx++) {
                int index = dz * 16 + dx;
                int padIndex = (dz + 1) * 18 + (dx + 1); // padded-heightmap index for this column
                int topY = heightPad[padIndex];
                if (topY < bottomY) {
                    tile[index] = 0xFF000000; // empty column
                    continue;
                }
                int worldX = startX + dx;
                int worldZ = startZ + dz;
                pos.method_10103(worldX, topY, worldZ);
                class_2680 state = chunk.method_8320(pos);
                class_3610 fluidState = state.method_26227();
                int color;
                if (!fluidState.method_15769()) {
                    // Under a fluid surface, look down for the first visible non-fluid
                    // block as the floor.
                    int floorY = topY;
                    class_2680 floorState = state;
                    // floorY is decremented before the test, so on a break it is the floor's Y; if
                    // nothing qualifies it stops at bottomY with floorState still the fluid block.
                    while (floorY > bottomY) {
                        pos.method_10103(worldX, floorY - 1, worldZ);
                        class_2680 below = chunk.method_8320(pos);
                        floorY--;
                        if (!isMapInvisible(below) && below.method_26227().method_15769()) {
                            floorState = below;
                            break;
                        }
                    }
                    // pos was last set to floorY, so the floor is colored at its own position; if
                    // the loop never ran, pos is still at topY.
                    int floorColor = colors.getBlockColor(world, pos, floorState);
                    pos.method_10103(worldX, topY, worldZ);
                    int fluidColor = colors.getFluidColor(world, pos, fluidState);
                    // Deeper fluid shows more of the fluid color and less of the floor.
                    float depthBlend = class_3532.method_15363(0.6F + (topY - floorY) * 0.045F, 0.6F, 0.95F);
                    color = ColorUtil.lerp(floorColor, fluidColor, depthBlend);
                } else {
                    color = colors.getBlockColor(world, pos, state);
                }
                int shaded = ColorUtil.scale(color, reliefShade(padIndex));
                // Alpha is forced opaque whatever scale returns.
                tile[index] = 0xFF000000 | (shaded & 0x00FFFFFF);
            }
        }
        MapManager.get().putChunkTile(chunkPos.field_9181, chunkPos.field_9180, tile);
    }

    /** Relief-shading light direction (see {@link #reliefShade}). */
    private static final double LIGHT_X = -0.5, LIGHT_Z = -0.5, LIGHT_Y = 0.70710678;
    /**
     * A flat column's normal (0, NORMAL_Y, 0) normalises to straight up, so its dot with the light
     * is LIGHT_Y and the gain is exactly 1.
     */
    private static final double FLAT_DOT = LIGHT_Y;
    /**
     * Vertical part of the unnormalised normal; a larger value makes slopes change the shade less.
     */
    private static final double NORMAL_Y = 2.0;
    /**
     * Scales how far the gain moves away from 1 per unit change in the dot product.
     */
    private static final double RELIEF_GAIN = 0.44;

    /** Fills {@link #heightPad} from this chunk and the border columns of its loaded
     * neighbours; missing neighbours copy the chunk's own edge column. */
    private void fillPaddedHeights(class_638 world, class_2818 chunk, class_1923 chunkPos, int bottomY,
            class_2338.class_2339 pos) {
        // The inner 16x16 block is filled first because the missing-neighbour fallbacks copy from
        // it. The four corner cells are not written, and reliefShade reads only the four direct
        // neighbours.
        for (int dz = 0; dz < 16; dz++) {
            for (int dx = 0; dx < 16; dx++) {
                heightPad[(dz + 1) * 18 + (dx + 1)] = effectiveTopY(chunk, dx, dz, bottomY, pos);
            }
        }
        class_2818 north = getLoadedChunk(world, chunkPos.field_9181, chunkPos.field_9180 - 1);
        class_2818 south = getLoadedChunk(world, chunkPos.field_9181, chunkPos.field_9180 + 1);
        class_2818 west = getLoadedChunk(world, chunkPos.field_9181 - 1, chunkPos.field_9180);
        class_2818 east = getLoadedChunk(world, chunkPos.field_9181 + 1, chunkPos.field_9180);
        // Row 0 takes the north chunk's local z 15, row 17 the south chunk's z 0, column 0 the
        // west chunk's x 15 and column 17 the east chunk's x 0; a copied edge gives zero height
        // difference across that side.
        for (int d = 0; d < 16; d++) {
            heightPad[(d + 1)] = north != null ? effectiveTopY(north, d, 15, bottomY, pos) : heightPad[18 + (d + 1)];
            heightPad[(16 + 1) * 18 + (d + 1)] = south != null
                    ? effectiveTopY(south, d, 0, bottomY, pos) : heightPad[16 * 18 + (d + 1)];
            heightPad[(d + 1) * 18] =
                    west != null ? effectiveTopY(west, 15, d, bottomY, pos) : heightPad[(d + 1) * 18 + 1];
            heightPad[(d + 1) * 18 + 16 + 1] = east != null
                    ? effectiveTopY(east, 0, d, bottomY, pos) : heightPad[(d + 1) * 18 + 16];
        }
    }

    /**
     * Relief shading for one column: a bevel from the height difference to the north
     * neighbour times a directional-light gain that is 1 for flat ground, clamped to
     * [0.5, 1.6]. {@code padIndex} is a padded-heightmap index.
     */
    private float reliefShade(int padIndex) {
        int northPad = padIndex - 18;
        int topY = heightPad[padIndex];
        // Bevel compares only with the north neighbour: higher ground is lightened by 1.12 and
        // lower ground darkened by 0.82.
        float bevel = topY > heightPad[northPad] ? 1.12f : topY < heightPad[northPad] ? 0.82f : 1.0f;
        // Central differences span two columns; example: dhdx = 2 gives nx = -2, len = sqrt(4 + 4)
        // = 2.828, dot = (1 + 1.414) / 2.828 = 0.854, gain = 1 + 0.44 * 0.147 = 1.065.
        double dhdx = heightPad[padIndex + 1] - heightPad[padIndex - 1];
        double dhdz = heightPad[padIndex + 18] - heightPad[padIndex - 18];
        double nx = -dhdx;
        double nz = -dhdz;
        double len = Math.sqrt(nx * nx + nz * nz + NORMAL_Y * NORMAL_Y);
        double dot = (nx * LIGHT_X + nz * LIGHT_Z + NORMAL_Y * LIGHT_Y) / len;
        double gain = 1.0 + RELIEF_GAIN * (dot - FLAT_DOT);
        if (gain < 0.50) {
            gain = 0.50;
        } else if (gain > 1.60) {
            gain = 1.60;
        }
        return (float) (bevel * gain);
    }

    /**
     * The effective surface top Y of one column: the heightmap value, descending past
     * map-invisible blocks. Returns {@code bottomY - 1} when the whole column is invisible.
     */
    private static int effectiveTopY(class_2818 chunk, int localX, int localZ, int bottomY,
            class_2338.class_2339 pos) {
        // Starts from the chunk's heightmap value for the column and walks down one block at a
        // time using the shared pos.
        int y = chunk.method_12005(class_2902.class_2903.field_13202, localX, localZ);
        int worldX = chunk.method_12004().method_8326() + localX;
        int worldZ = chunk.method_12004().method_8328() + localZ;
        while (y >= bottomY) {
            pos.method_10103(worldX, y, worldZ);
            if (!isMapInvisible(chunk.method_8320(pos))) {
                return y;
            }
            y--;
        }
        return bottomY - 1;
    }

    /** Blocks skipped when looking for a column's visible surface: air and blocks
     * with invisible render type, plus plant-like blocks while the "hide plants"
     * config is on. Blocks holding a fluid are never skipped. */
    private static boolean isMapInvisible(class_2680 state) {
        class_3610 fluid = state.method_26227();
        if (!fluid.method_15769()) {
            return false;
        }
        if (state.method_26215() || state.method_26217() == class_2464.field_11455) {
            return true;
        }
        // The config is read on every call, so a change affects only chunks scanned afterwards.
        if (!WynnmapConfig.get().hidePlants) {
            return false;
        }
        class_2248 block = state.method_26204();
        return state.method_26164(class_3481.field_20339)
                || block instanceof class_2526 || block instanceof class_2320
                || block instanceof class_10594;
    }
}
