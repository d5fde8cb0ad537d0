package dev.welbero.wynnmap.map;

import dev.welbero.wynnmap.poi.WynncraftTerritories;
import dev.welbero.wynnmap.render.CloudTextures;
import dev.welbero.wynnmap.render.RegionTextures;
import dev.welbero.wynnmap.scan.ChunkScanner;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_5218;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Owns the per-world on-disk map regions and the in-memory region cache.
 *
 * <p>Regions are stored as PNG files — one per 512×512-block region — directly
 * under the Minecraft instance directory ({@code <gameDir>/wynnmap/<world>/<dimension>/}).
 *
 * <h3>Threading</h3>
 * Region reads from disk and writes go through a single background {@link #io}
 * thread. The region cache is otherwise touched only from the client thread;
 * render-state extraction may read region objects concurrently, so all pixel
 * access is synchronized on each region's lock.
 */
public final class MapManager {
	private static final Logger LOGGER = LoggerFactory.getLogger("wynnmap");

	/**
	 * Baseline cap on in-memory regions; loading beyond the cap evicts the
	 * least-recently-used region, saving it first if it is dirty. The effective
	 * cap is higher when the map is large — see {@link #maxLoadedRegions()}.
	 */
	private static final int MAX_LOADED_REGIONS = 160;
	/** Autosave cadence in client ticks (30 seconds). */
	private static final int AUTOSAVE_INTERVAL_TICKS = 600;

	/**
	 * Incremented only inside evictIfNeeded, which runs from the client-thread tick. It is
	 * volatile so other threads see the latest count, but the increment itself is not atomic.
	 */
	public static volatile int evicts = 0;

	private static final MapManager INSTANCE = new MapManager();

	public static MapManager get() {
		return INSTANCE;
	}

	/**
	 * A copy-on-write list, so a listener may register while fireWorldChanged is iterating.
	 */
	private static final List<Runnable> WORLD_CHANGE_LISTENERS = new CopyOnWriteArrayList<>();

	public static void onWorldChanged(Runnable r) {
		WORLD_CHANGE_LISTENERS.add(r);
	}

	private static void fireWorldChanged() {
		for (Runnable r : WORLD_CHANGE_LISTENERS)
			r.run();
	}

	/** Loaded regions, least-recently-used first. */
	private final Long2ObjectLinkedOpenHashMap<MapRegion> regions = new Long2ObjectLinkedOpenHashMap<>(64);
	/**
	 * Keys of region files that exist on disk in the current world. Renderers
	 * use this to lazily load only the regions they need instead of
	 * reading 512×512-px files the moment a view is entered.
	 */
	private final LongOpenHashSet regionFilesOnDisk = new LongOpenHashSet();
	/** Regions currently being read from disk in the background. */
	private final LongOpenHashSet loadingRegions = new LongOpenHashSet();
	/**
	 * A single thread runs IO tasks in submission order, so a region's saves land in the order
	 * they were taken and awaitPendingSaves can flush by queueing behind them. It is a daemon
	 * thread so it never keeps the JVM alive; shutdown() waits for it instead.
	 */
	private final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "wynnmap-io");
		t.setDaemon(true);
		return t;
	});

	private Path directory;
	private String worldKey;
	private String dimensionKey;
	private int tickCounter;
	/** Highest region count the preloader wants kept loaded; raises the cap. */
	private int preloadTarget;

	private MapManager() {
	}

	public boolean isActive() {
		return this.directory != null;
	}

	/** Called once per client tick: detects world switches, autosaves, evicts. */
	public void tick(class_310 client) {
		class_638 level = client.field_1687;
		if (level == null) {
			// Close and notify only on the first tick without a level, not on every tick spent
			// outside a world.
			if (this.directory != null) {
				this.close();
				fireWorldChanged();
			}
			return;
		}

		String newWorldKey = computeWorldKey(client);
		String newDimensionKey = sanitize(level.method_27983().method_29177().toString());
		// On the first tick in a world both keys are still null, so this also triggers the initial
		// switchTo.
		if (!newWorldKey.equals(this.worldKey) || !newDimensionKey.equals(this.dimensionKey)) {
			this.switchTo(client, newWorldKey, newDimensionKey);
			fireWorldChanged();
		}

		if (++this.tickCounter >= AUTOSAVE_INTERVAL_TICKS) {
			this.tickCounter = 0;
			this.saveDirty();
		}
		this.evictIfNeeded();
	}

	private void switchTo(class_310 client, String newWorldKey, String newDimensionKey) {
		// Must run before the keys and directory change, because saves resolve their file paths
		// through the current directory.
		this.close();
		this.worldKey = newWorldKey;
		this.dimensionKey = newDimensionKey;
		this.directory = FabricLoader.getInstance().getGameDir()
				.resolve("wynnmap").resolve(newWorldKey).resolve(newDimensionKey);
		try {
			Files.createDirectories(this.directory);
		} catch (IOException e) {
			LOGGER.error("Failed to create map directory {}", this.directory, e);
		}
		// Index the region files so rendering can decide cheaply which regions
		// are worth loading, instead of guessing from the set of loaded ones.
		this.regionFilesOnDisk.clear();
		try (Stream<Path> files = Files.list(this.directory)) {
			files.forEach(file -> {
				String name = file.getFileName().toString();
				// Accepts names like "r.-3.7.png", which split on '.' into exactly four parts. The
				// ".tmp" files left by a write are skipped because they do not end in ".png".
				if (!name.startsWith("r.") || !name.endsWith(".png")) return;
				String[] parts = name.split("\\.");
				if (parts.length != 4) return;
				try {
					this.regionFilesOnDisk.add(MapRegion.key(Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
				} catch (NumberFormatException ignored) {
					// Not a region file we wrote — ignore.
				}
			});
		} catch (IOException e) {
			LOGGER.warn("Failed to index region files in {}", this.directory, e);
		}
		LOGGER.info("Minimap recording to {} ({} regions on disk)", this.directory, this.regionFilesOnDisk.size());
		// Let the chunk scanner react to the new world.
		ChunkScanner.get().onWorldChanged(client);
	}

	/** Flushes all dirty regions and releases loaded state. */
	public void close() {
		if (this.directory == null) {
			return;
		}
		this.saveDirty();
		// Waits for every write queued so far, including the saves just issued, before the cache
		// is dropped and another recording may start reading files.
		this.awaitPendingSaves();
		this.regions.clear();
		this.loadingRegions.clear();
		RegionTextures.clearAll();
		CloudTextures.clearAll();
		this.directory = null;
		this.worldKey = null;
		this.dimensionKey = null;
	}

	/** Flushes everything and stops the IO thread. Call on client shutdown. */
	public void shutdown() {
		this.close();
		// close() has already queued the final saves, so shutting the executor down lets them run
		// before it stops.
		this.io.shutdown();
		try {
			if (!this.io.awaitTermination(10, TimeUnit.SECONDS)) {
				LOGGER.warn("Timed out waiting for map saves on shutdown");
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Writes one chunk's tile into the region cache. Must be called on the
	 * client thread.
	 *
	 * @param tile 16×16 ARGB pixels, row-major
	 */
	public void putChunkTile(int chunkX, int chunkZ, int[] tile) {
		if (this.directory == null) {
			return;
		}
		// Chunk to block is ×16. floorDiv and floorMod keep negatives right: chunk -1 is block
		// -16, which is region -1, local 496.
		int blockX = chunkX << 4;
		int blockZ = chunkZ << 4;
		MapRegion region = this.getRegion(Math.floorDiv(blockX, MapRegion.SIZE), Math.floorDiv(blockZ, MapRegion.SIZE));
		if (region != null) {
			region.putTile(Math.floorMod(blockX, MapRegion.SIZE), Math.floorMod(blockZ, MapRegion.SIZE), tile);
		}
	}

	/**
	 * Returns the region containing region coordinates ({@code regionX},
	 * {@code regionZ}), loading it from disk (or creating it empty) if it is
	 * not already cached. May do blocking disk IO, so render code should use
	 * {@link #getRegionForRender} instead.
	 */
	public MapRegion getRegion(int regionX, int regionZ) {
		if (this.directory == null) {
			return null;
		}
		long key = MapRegion.key(regionX, regionZ);
		// Touching a region moves it to the most-recently-used end; eviction takes from the other
		// end.
		MapRegion region = this.regions.getAndMoveToLast(key);
		if (region == null) {
			// Synchronous read on the calling thread. A missing file yields an empty region, which
			// is only added to regionFilesOnDisk once it is saved. A save queued when the region
			// was evicted is let finish first, so the read sees the pixels it holds.
			if (this.regionFilesOnDisk.contains(key)) {
				this.awaitPendingSaves();
			}
			region = MapRegion.load(this.fileFor(regionX, regionZ), regionX, regionZ);
			this.regions.putAndMoveToLast(key, region);
		}
		return region;
	}

	/**
	 * Render-safe lookup: returns a region only if it is already cached; one
	 * that exists on disk but is not loaded yet is read on the IO thread, and
	 * null is returned until it arrives. Never blocks, never creates regions.
	 */
	public MapRegion getRegionForRender(int regionX, int regionZ) {
		if (this.directory == null) {
			return null;
		}
		long key = MapRegion.key(regionX, regionZ);
		MapRegion cached = this.regions.getAndMoveToLast(key);
		if (cached != null) {
			return cached;
		}
		// add() returns false while a read of this key is already queued, so each region is read
		// at most once at a time.
		if (this.regionFilesOnDisk.contains(key) && this.loadingRegions.add(key)) {
			Path file = this.fileFor(regionX, regionZ);
			// Compared by reference below, so a result only matches the directory object that was
			// current when the load was queued.
			Path expectedDirectory = this.directory;
			this.io.execute(() -> {
				MapRegion loaded = MapRegion.load(file, regionX, regionZ);
				// The result is handed back to the client thread because the region map and
				// loading set are touched only there.
				class_310.method_1551().execute(() -> {
					this.loadingRegions.remove(key);
					// Drop the result if the world switched while it was loading,
					// or if the region showed up elsewhere in the meantime.
					if (this.directory == expectedDirectory && !this.regions.containsKey(key)) {
						this.regions.putAndMoveToLast(key, loaded);
					}
				});
			});
		}
		return null;
	}

	/** The current recording directory, or null when no world is active. */
	public Path directory() {
		return this.directory;
	}

	/** Loaded state only — never touches disk. */
	public MapRegion peekRegion(int regionX, int regionZ) {
		return this.directory == null ? null : this.regions.get(MapRegion.key(regionX, regionZ));
	}

	/** Whether a region PNG of this recording exists on disk. */
	public boolean hasRegionFile(int regionX, int regionZ) {
		return this.directory != null && this.regionFilesOnDisk.contains(MapRegion.key(regionX, regionZ));
	}

	public int regionFileCount() {
		return this.regionFilesOnDisk.size();
	}

	/** Every region key with a recording on disk. */
	public LongArrayList regionFileKeys() {
		// Returns a copy, so callers can iterate while saves add keys.
		return new LongArrayList(this.regionFilesOnDisk);
	}

	/**
	 * Whether any recorded data exists in the 3×3 region neighbourhood: region
	 * files on disk (cheap — no IO) or non-empty regions already loaded.
	 */
	public boolean hasDataNear(int regionX, int regionZ) {
		if (this.directory == null) {
			return false;
		}
		for (int dz = -1; dz <= 1; dz++) {
			for (int dx = -1; dx <= 1; dx++) {
				long key = MapRegion.key(regionX + dx, regionZ + dz);
				if (this.regionFilesOnDisk.contains(key)) {
					return true;
				}
				// Catch freshly-scanned regions that have not been saved yet.
				MapRegion loaded = this.regions.get(key);
				// A version of 0 means the region was created empty and never written to.
				if (loaded != null && loaded.version() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Whether the block at the given world coordinate has been recorded.
	 * Regions that are not loaded yet read as unexplored; their loading is
	 * started in the background.
	 */
	public boolean isExplored(int blockX, int blockZ) {
		MapRegion region = this.getRegionForRender(Math.floorDiv(blockX, MapRegion.SIZE), Math.floorDiv(blockZ, MapRegion.SIZE));
		return region != null
				&& region.pixelAlpha(Math.floorMod(blockX, MapRegion.SIZE), Math.floorMod(blockZ, MapRegion.SIZE)) != 0;
	}

	/**
	 * Raises the keep-loaded cap to at least this many regions — called by the
	 * preloader so it does not thrash against {@link #evictIfNeeded}.
	 */
	public void setPreloadTarget(int regionCount) {
		this.preloadTarget = regionCount;
	}

	/**
	 * The region budget: large enough to hold the whole mapped world plus the
	 * void area, and at least every region on disk or wanted by the preloader
	 * with some headroom.
	 */
	private int maxLoadedRegions() {
		WynncraftTerritories.MapBounds b = WynncraftTerritories.get().bounds();
		if (b == null) return MAX_LOADED_REGIONS;
		int r = MapRegion.SIZE;
		// Integer division per axis plus a margin. Bounds 4096×3072 blocks wide give (8+4)×(6+4) =
		// 120 regions.
		long mainland = (long) ((b.maxX() - b.minX()) / r + 4) * ((b.maxZ() - b.minZ()) / r + 4);
		WynncraftTerritories.MapBounds v = WynncraftTerritories.VOID_BOUNDS;
		long voidRegions = (long) ((v.maxX() - v.minX()) / r + 2) * ((v.maxZ() - v.minZ()) / r + 2);
		// Cap the whole-map estimate at 2048 regions.
		int whole = (int) Math.min(2048L, mainland + voidRegions);
		// Example: with 300 region files, no preload target and a small map, the cap is max(160,
		// 300+64) = 364.
		return Math.max(MAX_LOADED_REGIONS, Math.max(whole, Math.max(this.regionFilesOnDisk.size(), this.preloadTarget) + 64));
	}

	/** Evicts least-recently-used regions beyond the cap, saving dirty ones first. */
	private void evictIfNeeded() {
		// The cap is recomputed on each iteration, since it reads live sizes.
		while (this.regions.size() > this.maxLoadedRegions()) {
			long eldestKey = this.regions.firstLongKey();
			MapRegion eldest = this.regions.remove(eldestKey);
			// Saved through a snapshot taken now, so no pixels are lost once the region leaves the
			// cache.
			if (eldest.isDirty()) {
				this.saveRegion(eldest);
			}
			RegionTextures.remove(eldestKey);
			CloudTextures.remove(eldestKey);
			evicts++;
		}
	}

	public int loadedRegionCount() {
		return this.regions.size();
	}

	public int regionCap() {
		return this.maxLoadedRegions();
	}

	private void saveDirty() {
		for (var region : this.regions.values()) {
			if (region.isDirty()) {
				this.saveRegion(region);
			}
		}
	}

	private void saveRegion(MapRegion region) {
		Path file = this.fileFor(region.x, region.z);
		// Recorded before the write finishes, so hasDataNear and the preloader's file count see
		// the region at once.
		this.regionFilesOnDisk.add(MapRegion.key(region.x, region.z));
		// The IO thread gets its own copy and never reads the live pixel array.
		int[] snapshot = region.snapshotAndClearDirty();
		this.io.execute(() -> {
			try {
				MapRegion.write(file, snapshot);
			} catch (IOException e) {
				LOGGER.error("Failed to save map region {}", file, e);
			}
		});
	}

	/** Blocks until all queued IO tasks have run (used around close/shutdown and before a region read). */
	private void awaitPendingSaves() {
		try {
			// An empty task finishes only after every task queued before it on the single IO
			// thread. On timeout or failure this logs and carries on without waiting further.
			this.io.submit(() -> {}).get(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			LOGGER.warn("Timed out waiting for map saves", e);
		}
	}

	private Path fileFor(int regionX, int regionZ) {
		return this.directory.resolve("r." + regionX + "." + regionZ + ".png");
	}

	// ---------------------------------------------------------------------
	// World identity
	// ---------------------------------------------------------------------

	private static String computeWorldKey(class_310 client) {
		// Singleplayer uses the save folder name, falling back to the level name if resolving the
		// folder throws.
		if (client.method_1542() && client.method_1576() != null) {
			MinecraftServer server = client.method_1576();
			String folder;
			try {
				folder = server.method_27050(class_5218.field_24188).normalize().getFileName().toString();
			} catch (Exception e) {
				folder = server.method_27728().method_150();
			}
			return "sp_" + sanitize(folder);
		}
		class_642 info = client.method_1558();
		if (info != null && info.field_3761 != null) {
			return "mp_" + sanitize(info.field_3761);
		}
		return "mp_unknown";
	}

	private static String sanitize(String value) {
		// Locale.ROOT keeps lowercasing stable across locales. Every other character becomes '_',
		// e.g. "minecraft:overworld" becomes "minecraft_overworld".
		return value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
	}
}
