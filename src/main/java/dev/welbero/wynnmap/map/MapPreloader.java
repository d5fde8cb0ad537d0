package dev.welbero.wynnmap.map;

import dev.welbero.wynnmap.poi.WynncraftTerritories;
import dev.welbero.wynnmap.render.CloudTextures;
import dev.welbero.wynnmap.render.RegionTextures;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongListIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.nio.file.Path;
import java.util.Objects;

import net.minecraft.class_310;

/**
 * Background pre-loader that warms the {@link RegionTextures} and
 * {@link CloudTextures} caches for the recorded map ahead of time.
 *
 * <p>Each tick it works through a few regions around the recorded region
 * files: regions with a file are loaded in the background, and loaded regions
 * get their textures created. The warmed regions are kept loaded by raising
 * {@code MapManager}'s cap so they are not evicted.</p>
 *
 * <p>Must be ticked on the client thread.</p>
 */
public final class MapPreloader {
	/** Background region-file loads started per client tick. */
	private static final int LOAD_BUDGET_PER_TICK = 4;

	/** Regions whose textures are warmed per client tick. */
	private static final int WARM_BUDGET_PER_TICK = 3;

	private static final MapPreloader INSTANCE = new MapPreloader();

	public static MapPreloader get() {
		return INSTANCE;
	}

	/** Region keys still to be warmed for the active directory. */
	private final LongArrayList worklist = new LongArrayList();
	/** Directory the worklist was built for; a change triggers a rebuild. */
	private Path lastDirectory;
	/** Region-file count at last rebuild; a change triggers a rebuild. */
	private int lastFileCount = -1;
	private int sweepIndex;

	private MapPreloader() {
	}

	public void tick(class_310 client) {
		MapManager manager = MapManager.get();
		if (!manager.isActive()) {
			// Clearing these guarantees a rebuild the next time a world becomes active.
			this.lastDirectory = null;
			this.lastFileCount = -1;
			this.worklist.clear();
			return;
		}
		var bounds = WynncraftTerritories.get().bounds();
		if (bounds == null) return;

		CloudTextures.warmGenericTiles();

		// Each save that creates a new region file changes the file count, which rebuilds the
		// worklist so its neighbours are included.
		if (!Objects.equals(manager.directory(), this.lastDirectory)
				|| manager.regionFileCount() != this.lastFileCount) {
			this.rebuild(manager, bounds);
		}
		int size = this.worklist.size();
		if (size == 0) {
			return;
		}
		int loadBudget = LOAD_BUDGET_PER_TICK;
		int warmBudget = WARM_BUDGET_PER_TICK;
		// The loop stops when either budget runs out, and does at most size steps, so one tick
		// never visits a key twice.
		for (int i = 0; i < size && warmBudget > 0 && loadBudget > 0; i++) {
			long key = this.worklist.getLong(this.sweepIndex++ % size);
			int regionX = MapRegion.keyX(key);
			int regionZ = MapRegion.keyZ(key);
			// Never block the client thread reading a 512² PNG from disk: load
			// files through the background reader, and warm only regions that
			// are already loaded or have no file.
			MapRegion region = manager.peekRegion(regionX, regionZ);
			if (region == null) {
				if (manager.hasRegionFile(regionX, regionZ)) {
					manager.getRegionForRender(regionX, regionZ);
					loadBudget--;
					continue;
				}
				// This region has no file, so the load does no disk read and creates it empty.
				region = manager.getRegion(regionX, regionZ);
				if (region == null) {
					continue;
				}
			}
			// Full-resolution and 1/8-scale textures, plus the cloud texture.
			RegionTextures.get(region);
			RegionTextures.get(region, 0.125);
			CloudTextures.get(region);
			warmBudget--;
		}
	}

	/**
	 * Rebuilds the worklist from the region files on disk plus a one-region
	 * margin around each, so neighbouring regions are warmed too.
	 */
	private void rebuild(MapManager manager, WynncraftTerritories.MapBounds bounds) {
		LongOpenHashSet warm = new LongOpenHashSet();
		LongListIterator it = manager.regionFileKeys().iterator();
		while (it.hasNext()) {
			long key = it.nextLong();
			int rx = MapRegion.keyX(key);
			int rz = MapRegion.keyZ(key);
			// Each file contributes its 3×3 neighbourhood. A single file at (0,0) yields 9 keys,
			// and overlapping neighbourhoods are deduplicated by the set.
			for (int dz = -1; dz <= 1; dz++) {
				for (int dx = -1; dx <= 1; dx++) {
					warm.add(MapRegion.key(rx + dx, rz + dz));
				}
			}
		}
		this.worklist.clear();
		this.worklist.addAll(warm);
		this.lastDirectory = manager.directory();
		this.lastFileCount = manager.regionFileCount();
		this.sweepIndex = 0;
		// Raise the manager's keep-loaded cap so warmed regions are not evicted.
		manager.setPreloadTarget(this.worklist.size() + 32);
	}
}
