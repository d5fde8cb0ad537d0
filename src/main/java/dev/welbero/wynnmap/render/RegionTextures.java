package dev.welbero.wynnmap.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;

import dev.welbero.wynnmap.map.MapRegion;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Arrays;
import java.util.function.Supplier;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * A dynamic texture per loaded region, drawn on the map. Mip chain (LOD): each
 * region keeps 4 levels (512/256/128/64 px), and the lightest one that is still
 * sharp on screen is chosen when it is drawn.
 */
public final class RegionTextures {
    private static final class Entry {
        // [0] is 512 (copyTo), each subsequent level is downscaled by 2 from the previous
        final class_2960[] ids = new class_2960[LOD_SIZES.length];
        final class_1043[] textures = new class_1043[LOD_SIZES.length];
        /**
         * -1 marks a level that was never built.
         */
        final int[] versions = new int[LOD_SIZES.length];
        long rebuiltMs;

        Entry() {
            Arrays.fill(versions, -1);
        }
    }

    private static final Long2ObjectOpenHashMap<RegionTextures.Entry> ENTRIES = new Long2ObjectOpenHashMap<>();
    private static final int[] LOD_SIZES = {512, 256, 128, 64};
    private static int nextId;

    /** Number of region textures created, for diagnostics. */
    public static volatile int creates;

    private RegionTextures() {}

    /** Region texture sampled with linear filtering. */
    static final class SmoothTexture extends class_1043 {
        SmoothTexture(Supplier<String> name, class_1011 image) {
            super(name, image);
            field_63613 = RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR);
        }
    }

    /** Convenience overload for the zoom-1 case. */
    public static class_2960 get(MapRegion region) {
        return get(region, 1.0);
    }

    /**
     * Texture id for the region at the level suited to the given zoom, rebuilt when
     * the region's version changes.
     */
    public static class_2960 get(MapRegion region, double zoom) {
        long key = MapRegion.key(region.x, region.z);
        Entry entry = ENTRIES.get(key);
        if (entry == null) {
            entry = new Entry();
            ENTRIES.put(key, entry);
        }

        // on screen the region is drawn ~512*zoom px wide; the lightest level that
        // is still not smaller than that keeps it sharp without oversampling
        double target = MapRegion.SIZE * zoom;
        int lod = 0;
        while (lod < LOD_SIZES.length - 1 && target <= LOD_SIZES[lod + 1]) lod++;

        if (entry.versions[lod] == region.version()) return entry.ids[lod];
        // no more than one rebuild per 150 ms per region; the stale level is shown meanwhile
        long nowMs = class_156.method_658();
        // rebuiltMs is shared by all levels of a region, so rebuilding one level also delays
        // updates to the others for 150 ms.
        if (entry.versions[lod] != -1 && nowMs - entry.rebuiltMs < 150) return entry.ids[lod];

        // over budget: shows the least wrong built level instead of rebuilding;
        // regions with nothing built yet are always built
        boolean anyBuilt = false;
        for (int i = 0; i < LOD_SIZES.length; i++) if (entry.versions[i] != -1) { anyBuilt = true; break; }
        // anyBuilt guarantees at least one built level, so best is never -1 below.
        if (anyBuilt && !TextureBudget.available()) {
            int best = -1, bestScore = Integer.MAX_VALUE;
            for (int i = 0; i < LOD_SIZES.length; i++) {
                if (entry.versions[i] == -1) continue;
                // an up-to-date level of another size beats an outdated one
                int score = Math.abs(i - lod) + (entry.versions[i] == region.version() ? 0 : LOD_SIZES.length);
                if (score < bestScore) { bestScore = score; best = i; }
            }
            return entry.ids[best];
        }

        long t0 = System.nanoTime();
        ensureLod(entry, region, lod);
        entry.rebuiltMs = nowMs;
        // This is charged after the rebuild. A single long rebuild can overshoot the budget and
        // block further rebuilds until the window restarts.
        TextureBudget.charge(t0);
        return entry.ids[lod];
    }

    /** Creates the texture of the level if missing and copies downscaled pixels into it. */
    private static void ensureLod(Entry entry, MapRegion region, int lod) {
        if (entry.textures[lod] == null) {
            // nextId only grows, so ids of removed regions are not reused.
            class_2960 id = class_2960.method_60655("wynnmap", "region_" + nextId++);
            class_1043 texture = new class_1043(
                    id::toString,
                    new class_1011(LOD_SIZES[lod], LOD_SIZES[lod], true));
            class_310.method_1551().method_1531().method_4616(id, texture);
            entry.ids[lod] = id;
            entry.textures[lod] = texture;
            creates++;
        }
        if (entry.versions[lod] == region.version()) return; // already up to date
        class_1011 image = entry.textures[lod].method_4525();
        if (image != null) {
            if (lod == 0) {
                region.copyTo(image);
            } else {
                // 512 / level size = downsample factor (2^lod)
                region.copyDownscaledTo(image, MapRegion.SIZE / LOD_SIZES[lod]);
            }
            entry.textures[lod].method_4524();
        }
        entry.versions[lod] = region.version();
    }

    /**
     * The key is the one built by MapRegion.key from the region's x and z.
     */
    public static void remove(long key) {
        Entry entry = ENTRIES.remove(key);
        if (entry != null) {
            for (var id : entry.ids) {
                if (id != null)
                    class_310.method_1551().method_1531().method_4615(id);
            }
        }
    }

    /** Releases every region texture; they are rebuilt on demand. */
    public static void clearAll() {
        for (Entry entry : ENTRIES.values()) {
            for (var id : entry.ids) {
                if (id != null)
                    class_310.method_1551().method_1531().method_4615(id);
            }
        }
        ENTRIES.clear();
    }
}
