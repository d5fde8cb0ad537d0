package dev.welbero.wynnmap.render;

import dev.welbero.wynnmap.config.WynnmapConfig;
import dev.welbero.wynnmap.map.MapManager;
import dev.welbero.wynnmap.map.MapRegion;
import dev.welbero.wynnmap.util.CloudPainter;
import dev.welbero.wynnmap.util.ColorUtil;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fog-of-war for the map: explored areas are transparent and clouds cover everything unexplored,
 * painted by {@link CloudPainter}. The result is cached per coverage stamp in its own layer texture;
 * nothing is repainted until a region or one of its neighbors changes.
 *
 * <p>Regions whose 3×3 neighborhood is fully explored get no layer at all. Each region's clouds are
 * planned inside its own 512×512 canvas plus a 24px apron ({@link #buildExploredMask}) so that
 * neighboring plans agree at the seams. Painting runs asynchronously on a worker pool.
 */
public final class CloudTextures {
    private static final Logger LOGGER = LoggerFactory.getLogger("wynnmap");

    /**
     * Pairs the pixels with the stamp they were planned for, so the upload can record which state
     * it shows.
     */
    private record Result(long stamp, int[] argb) {}

    private static final class Entry {
        final class_2960 id;
        final class_1043 texture;
        /**
         * A value of -1 means no stamp; real plan stamps start at the region version.
         */
        long uploadedStamp = -1;
        /** Volatile, since workers read it to drop a paint that a newer kick has replaced. */
        volatile long paintingStamp = -1;
        boolean everUploaded;
        /**
         * Only worker threads write this and only the render side reads it. The volatile write
         * publishes the finished pixel array.
         */
        volatile Result ready;
        /** Uptime of the last kick — throttles retries for a region whose worker result was lost. */
        long paintKickedMs;
        // Reveal fade: on re-explore the removed parts of the old image go into prevTexture, which
        // is drawn fading out over the new clouds. prevTexture is created lazily.
        class_1043 prevTexture;
        class_2960 prevId;
        long fadeStart = -1;
        /** Uptime of the last {@link #cloudStamp} scan; refreshed at most every {@link #STAMP_CHECK_MS}. */
        long stampCheckMs;

        Entry(class_2960 id, class_1043 texture) {
            this.id = id;
            this.texture = texture;
        }
    }

    /** A plan stamp folds in the versions of the 3×3 map regions it covers, so a change in a
     *  neighboring region re-plans this one too. Each present neighbor adds its version + 1. */
    private static long cloudStamp(MapRegion region) {
        MapManager manager = MapManager.get();
        long stamp = region.version();
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                if (dx == 0 && dz == 0) continue;
                MapRegion neighbor = manager.peekRegion(region.x + dx, region.z + dz);
                // The +1 makes a present neighbor at version 0 differ from an absent one.
                if (neighbor != null) stamp += neighbor.version() + 1;
            }
        }
        return stamp;
    }

    /** Generic tiles live on a fixed 4×4 grid in world space. */
    private static final int GENERIC_VARIANTS = 4;
    private static final Entry[] GENERIC_TILES = new Entry[GENERIC_VARIANTS * GENERIC_VARIANTS];

    private static final Long2ObjectOpenHashMap<Entry> ENTRIES = new Long2ObjectOpenHashMap<>();
    private static final long FADE_MS = 900;
    private static final AtomicInteger WORKER_ID = new AtomicInteger();
    // Two daemon worker threads paint the clouds; excess plans queue.
    private static final ExecutorService WORKER = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "wynnmap-clouds-" + WORKER_ID.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });
    /**
     * One counter names both clouds_ and clouds_prev_ textures, so no id is reused while the class
     * is loaded.
     */
    private static int nextId;
    /** A kicked plan whose result has not arrived after this long is treated as lost and re-kicked. */
    private static final long PAINT_RETRY_MS = 3_000;

    /** Plan-stamp fingerprints are re-evaluated at most this often. */
    private static final long STAMP_CHECK_MS = 250;

    private CloudTextures() {
    }

    public record Fade(class_2960 texture, float alpha) {}

    /** The shared, fully unexplored cloud tile for a region, picked by its position on the
     *  {@link #GENERIC_VARIANTS} grid; null until its first paint has been uploaded. */
    @Nullable
    public static class_2960 getGenericTile(int regionX, int regionZ) {
        // floorMod keeps negative coordinates in 0..3, so region -1 takes phase 3.
        int phaseX = Math.floorMod(regionX, GENERIC_VARIANTS);
        int phaseZ = Math.floorMod(regionZ, GENERIC_VARIANTS);
        int index = phaseZ * GENERIC_VARIANTS + phaseX;
        Entry entry = GENERIC_TILES[index];
        if (entry == null) {
            class_2960 id = class_2960.method_60655("wynnmap", "clouds_generic_" + index);
            class_1043 texture = new RegionTextures.SmoothTexture(id::toString, new class_1011(MapRegion.SIZE, MapRegion.SIZE, true));
            class_310.method_1551().method_1531().method_4616(id, texture);
            entry = new Entry(id, texture);
            // Generic tiles always use stamp 0, because their content never depends on
            // exploration.
            entry.paintingStamp = 0;
            GENERIC_TILES[index] = entry;
            // The tile is painted at its phase origin (phase 3 paints at 1536), so all regions
            // sharing a phase show the same clouds.
            int worldX = phaseX * MapRegion.SIZE, worldZ = phaseZ * MapRegion.SIZE;
            kickGenericPaint(entry, worldX, worldZ);
        }
        // Retry a lost kick (mirrors get()): otherwise a failed paint would leave the tile empty forever.
        if (!entry.everUploaded && entry.ready == null
                && class_156.method_658() - entry.paintKickedMs > PAINT_RETRY_MS) {
            int worldX = Math.floorMod(regionX, GENERIC_VARIANTS) * MapRegion.SIZE;
            int worldZ = Math.floorMod(regionZ, GENERIC_VARIANTS) * MapRegion.SIZE;
            kickGenericPaint(entry, worldX, worldZ);
        }
        Result result = entry.ready;
        if (result != null) {
            // Clearing first means a result is uploaded at most once.
            entry.ready = null;
            class_1011 image = entry.texture.method_4525();
            if (image != null) {
                for (int z = 0; z < MapRegion.SIZE; z++)
                    for (int x = 0; x < MapRegion.SIZE; x++)
                        ColorUtil.imageSet(image, x, z, result.argb()[z * MapRegion.SIZE + x]);
                entry.texture.method_4524();
            }
            entry.everUploaded = true;
        }
        return entry.everUploaded ? entry.id : null;
    }

    /** Creates all 16 generic tiles up front and starts their paints. */
    public static void warmGenericTiles() {
        for (int z = 0; z < GENERIC_VARIANTS; z++)
            for (int x = 0; x < GENERIC_VARIANTS; x++) getGenericTile(x, z);
    }

    /** Whether the 3×3 neighborhood of map regions is entirely explored; when true the region needs
     *  no clouds, so no texture is created. Unloaded neighbors count as unexplored. */
    private static boolean isDeepExplored(MapRegion region) {
        if (!region.isFullyExplored()) return false;
        MapManager manager = MapManager.get();
        for (int dz = -1; dz <= 1; dz++)
            for (int dx = -1; dx <= 1; dx++) {
                if (dx == 0 && dz == 0) continue;
                MapRegion neighbor = manager.peekRegion(region.x + dx, region.z + dz);
                if (neighbor == null || !neighbor.isFullyExplored()) return false;
            }
        return true;
    }

    /** Cloud texture id for a region, or null when it needs none ({@link #isDeepExplored}) or has
     *  not been uploaded for the first time yet. */
    @Nullable
    public static class_2960 get(MapRegion region) {
        if (isDeepExplored(region)) return null;
        long key = MapRegion.key(region.x, region.z);
        Entry entry = ENTRIES.get(key);
        if (entry == null) {
            class_2960 id = class_2960.method_60655("wynnmap", "clouds_" + (nextId++));
            class_1043 texture = new RegionTextures.SmoothTexture(id::toString, new class_1011(MapRegion.SIZE, MapRegion.SIZE, true));
            class_310.method_1551().method_1531().method_4616(id, texture);
            entry = new Entry(id, texture);
            ENTRIES.put(key, entry);
        }
        // Upload a finished background paint first; repaints are limited by the texture budget.
        Result result = entry.ready;
        // The first upload ignores the budget so a region is never left blank for lack of budget.
        // Later uploads wait for budget.
        if (result != null && (!entry.everUploaded || TextureBudget.available())) {
            long start = System.nanoTime();
            entry.ready = null;
            class_1011 image = entry.texture.method_4525();
            if (image != null) {
                // The pre-upload image is the source of the fading wisps.
                if (entry.everUploaded && WynnmapConfig.get().cloudRevealFade)
                    beginFade(entry, image, result.argb());
                for (int z = 0; z < MapRegion.SIZE; z++)
                    for (int x = 0; x < MapRegion.SIZE; x++)
                        ColorUtil.imageSet(image, x, z, result.argb()[z * MapRegion.SIZE + x]);
                entry.texture.method_4524();
            }
            entry.uploadedStamp = result.stamp();
            entry.everUploaded = true;
            TextureBudget.charge(start);
        }
        // The fingerprint scan probes 9 map regions, so it runs at most every STAMP_CHECK_MS.
        long nowMs = class_156.method_658();
        boolean stampCheckDue = nowMs - entry.stampCheckMs >= STAMP_CHECK_MS;
        // Until the first upload, every call re-checks the stamp; afterwards the check is
        // throttled.
        if (entry.everUploaded && !stampCheckDue) return entry.id;
        entry.stampCheckMs = nowMs;
        long stamp = cloudStamp(region);
        // A kick whose result never arrives would otherwise strand the entry forever; re-kick it
        // once it is older than PAINT_RETRY_MS.
        boolean stale = entry.uploadedStamp != stamp && entry.paintingStamp != stamp;
        // A plan counts as lost when it is in flight, unconfirmed and unanswered for
        // PAINT_RETRY_MS. A re-kick ignores the budget.
        boolean lost = entry.paintingStamp != -1
                && entry.uploadedStamp != entry.paintingStamp && entry.ready == null
                && nowMs - entry.paintKickedMs > PAINT_RETRY_MS;
        if ((stale || lost) && (!entry.everUploaded || lost || TextureBudget.available())) {
            long start = System.nanoTime();
            if (entry.everUploaded) repaints++; else firstPaints++;
            entry.paintingStamp = stamp;
            entry.paintKickedMs = nowMs;
            // Snapshot the 3×3 neighborhood on this thread; the worker only reads the copy.
            boolean[] explored = buildExploredMask(region);
            int worldX = region.x * MapRegion.SIZE, worldZ = region.z * MapRegion.SIZE;
            Entry target = entry;
            WORKER.execute(() -> {
                int[] argb = new int[MapRegion.SIZE * MapRegion.SIZE];
                safePaint(explored, worldX, worldZ, argb);
                // Two paints of one entry may run at once; only the newest kick's result is kept.
                if (target.paintingStamp == stamp) target.ready = new Result(stamp, argb);
            });
            TextureBudget.charge(start);
        }
        // Not uploaded yet: draw nothing rather than an empty texture.
        return entry.everUploaded ? entry.id : null;
    }

    /** Starts the reveal fade: copies the old pixels whose alpha drops in {@code next} into the
     *  prev texture, with the drop as their alpha. Scans first, so the prev texture is only
     *  created when something was actually removed. */
    private static void beginFade(Entry entry, class_1011 current, int[] next) {
        boolean anyRemoved = false;
        for (int z = 0; z < MapRegion.SIZE && !anyRemoved; z++)
            for (int x = 0; x < MapRegion.SIZE; x++)
                if ((ColorUtil.imageGet(current, x, z) >>> 24) > (next[z * MapRegion.SIZE + x] >>> 24 & 0xFF)) {
                    anyRemoved = true;
                    break;
                }
        if (!anyRemoved) return;
        if (entry.prevTexture == null) {
            entry.prevId = class_2960.method_60655("wynnmap", "clouds_prev_" + (nextId++));
            entry.prevTexture = new RegionTextures.SmoothTexture(entry.prevId::toString,
                    new class_1011(MapRegion.SIZE, MapRegion.SIZE, true));
            class_310.method_1551().method_1531().method_4616(entry.prevId, entry.prevTexture);
        }
        class_1011 prev = entry.prevTexture.method_4525();
        if (prev == null) return;
        for (int z = 0; z < MapRegion.SIZE; z++)
            for (int x = 0; x < MapRegion.SIZE; x++) {
                int old = ColorUtil.imageGet(current, x, z);
                // For example, an old alpha of 200 with a new alpha of 50 leaves a wisp of alpha
                // 150 in the old color.
                int drop = (old >>> 24) - (next[z * MapRegion.SIZE + x] >>> 24 & 0xFF);
                // Pixels that did not lose alpha are zeroed, which also wipes leftovers from an
                // earlier fade.
                ColorUtil.imageSet(prev, x, z, drop > 0 ? (drop << 24) | (old & 0xFFFFFF) : 0);
            }
        entry.prevTexture.method_4524();
        entry.fadeStart = class_156.method_658();
    }

    /** The retiring wisps of a region mid-reveal-fade, or null once settled. Alpha follows an
     *  inverted smoothstep over {@link #FADE_MS}. */
    @Nullable
    public static Fade getFade(MapRegion region) {
        Entry entry = ENTRIES.get(MapRegion.key(region.x, region.z));
        if (entry == null || entry.fadeStart < 0 || entry.prevId == null) return null;
        long elapsed = class_156.method_658() - entry.fadeStart;
        if (elapsed >= FADE_MS || !WynnmapConfig.get().cloudRevealFade) {
            // Clearing fadeStart lets later calls return before the clock read.
            entry.fadeStart = -1;
            return null;
        }
        float t = elapsed / (float) FADE_MS;
        // Alpha is 1 at the start, 0.84 at a quarter of the way, 0.5 at halfway and 0 at the end.
        return new Fade(entry.prevId, 1f - t * t * (3f - 2f * t));
    }

    /** Submits the worker job for a generic tile; {@link #getGenericTile} uploads the result once
     *  {@code ready} is set. */
    private static void kickGenericPaint(Entry entry, int worldX, int worldZ) {
        entry.paintKickedMs = class_156.method_658();
        WORKER.execute(() -> {
            // The mask side includes the 24px apron on both sides: 560.
            int n = MapRegion.SIZE + 2 * CloudPainter.PAD;
            int[] argb = new int[MapRegion.SIZE * MapRegion.SIZE];
            // An all-unexplored mask: the tile is clouds everywhere.
            safePaint(new boolean[n * n], worldX, worldZ, argb);
            // Stamp 0 matches the paintingStamp set when the tile was created.
            entry.ready = new Result(0, argb);
        });
    }

    /** Paints the clouds; if CloudPainter fails, logs it and falls back to a flat fill over every
     *  unexplored pixel. */
    static void safePaint(boolean[] explored, int worldX, int worldZ, int[] argb) {
        try {
            CloudPainter.paint(explored, MapRegion.SIZE, worldX, worldZ, argb);
        } catch (Exception e) {
            LOGGER.error("Cloud paint failed at {},{}", worldX, worldZ, e);
            int pad = CloudPainter.PAD, n = MapRegion.SIZE + 2 * pad;
            for (int z = 0; z < MapRegion.SIZE; z++)
                for (int x = 0; x < MapRegion.SIZE; x++)
                    argb[z * MapRegion.SIZE + x] = explored[(z + pad) * n + x + pad] ? 0 : 0xFFCFD5DD;
        }
    }

    /** Counters of first paints and repaints. */
    public static volatile int firstPaints, repaints;

    /** Explored mask of the region's canvas plus a 24px apron, filled from whichever neighbors
     *  overlap it; missing neighbors leave their part unexplored. */
    private static boolean[] buildExploredMask(MapRegion region) {
        int s = MapRegion.SIZE, pad = CloudPainter.PAD, n = s + 2 * pad;
        // The window starts one apron before the region origin; for region x = 2 that is 1000.
        int windowX = region.x * s - pad, windowZ = region.z * s - pad;
        boolean[] explored = new boolean[n * n];
        MapManager manager = MapManager.get();
        for (int dz = -1; dz <= 1; dz++)
            for (int dx = -1; dx <= 1; dx++) {
                int neighborWorldX = (region.x + dx) * s, neighborWorldZ = (region.z + dz) * s;
                // This is the overlap of the window with the neighbor. For region x = 0 and dx =
                // -1, it is -24..0, so 24 columns.
                int x0 = Math.max(windowX, neighborWorldX), x1 = Math.min(windowX + n, neighborWorldX + s);
                int z0 = Math.max(windowZ, neighborWorldZ), z1 = Math.min(windowZ + n, neighborWorldZ + s);
                if (x1 <= x0 || z1 <= z0) continue;
                // The center region is used directly; neighbors come from getRegionForRender and
                // may be null.
                MapRegion neighbor = dx == 0 && dz == 0 ? region : manager.getRegionForRender(region.x + dx, region.z + dz);
                if (neighbor == null) continue;
                neighbor.copyExplored(x0 - neighborWorldX, z0 - neighborWorldZ, x1 - x0, z1 - z0, explored, n, x0 - windowX, z0 - windowZ);
            }
        return explored;
    }

    /** Drops a region's cloud texture and, if present, its fade texture. */
    public static void remove(long key) {
        Entry entry = ENTRIES.remove(key);
        if (entry != null) {
            class_310.method_1551().method_1531().method_4615(entry.id);
            if (entry.prevId != null) class_310.method_1551().method_1531().method_4615(entry.prevId);
        }
    }

    /**
     * Only per-region entries are released; the generic tiles stay registered.
     */
    public static void clearAll() {
        for (Entry entry : ENTRIES.values()) {
            class_310.method_1551().method_1531().method_4615(entry.id);
            if (entry.prevId != null) class_310.method_1551().method_1531().method_4615(entry.prevId);
        }
        ENTRIES.clear();
    }
}
