/*
 * Computes, for each territory, the fraction of its rectangle that is explored in the current map
 * directory by scanning region PNGs on a background task. requestUpdate decides whether a run is
 * due from the stored Progress's directory and timestamp, and the running flag allows only one run
 * at a time. compute lists the directory, countRegion adds each tile's non-transparent pixels to
 * per-territory counters, and the result is published through the volatile progress field.
 * progress() hides a result that belongs to a directory other than the one now active.
 */
package dev.welbero.wynnmap.map;

import dev.welbero.wynnmap.poi.WynncraftTerritories;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Counts explored pixels per territory straight from the region PNGs: every
 * non-transparent pixel of the tile under a territory is explored from that
 * territory's point of view, so overlapping territories each count it.
 */
public final class ExplorationTracker {
	/**
	 * Fractions run from 0 to 1 and are keyed by territory name; computedAtMs drives the
	 * one-minute refresh.
	 */
	public record Progress(Path directory, double overall, Map<String, Double> byTerritory, long computedAtMs) {
		public double territoryFraction(String name) {
			Double fraction = byTerritory.get(name);
			// Names missing from the map, including territories skipped for a non-positive area,
			// read as 0.
			return fraction == null ? 0.0 : fraction;
		}
	}

	private static final Logger LOGGER = LoggerFactory.getLogger("wynnmap");
	private static final long REFRESH_MS = 60_000L;

	private static final ExplorationTracker INSTANCE = new ExplorationTracker();

	public static ExplorationTracker get() {
		return INSTANCE;
	}

	/**
	 * Written by the background task and read on other threads; volatile makes each new Progress
	 * visible once it is assigned.
	 */
	private volatile Progress progress;
	private final AtomicBoolean running = new AtomicBoolean();

	private ExplorationTracker() {
	}

	/**
	 * The current progress, but only if it belongs to the active map
	 * directory.
	 */
	public Progress progress() {
		Progress current = this.progress;
		Path directory = MapManager.get().directory();
		return current != null && current.directory().equals(directory) ? current : null;
	}

	/**
	 * Recompute progress in the background if the map directory changed
	 * since the last computation, or it is older than a minute.
	 */
	public void requestUpdate() {
		Path directory = MapManager.get().directory();
		List<WynncraftTerritories.Territory> territories = WynncraftTerritories.get().territories();
		if (directory == null || territories.isEmpty()) {
			return;
		}
		Progress current = this.progress;
		if (current != null
			&& current.directory().equals(directory)
			&& System.currentTimeMillis() - current.computedAtMs() < REFRESH_MS) {
			return;
		}
		// Only the caller that flips the flag from false to true starts a task; the finally block
		// below resets it even when compute throws, otherwise no later update could start.
		if (!this.running.compareAndSet(false, true)) {
			return;
		}

		// A fixed copy, so the list whose indices compute relies on cannot change while the task
		// runs.
		List<WynncraftTerritories.Territory> snapshot = List.copyOf(territories);
		CompletableFuture.runAsync(() -> {
			try {
				this.progress = compute(directory, snapshot);
			} catch (Exception e) {
				LOGGER.warn("Failed to compute exploration progress", e);
			} finally {
				this.running.set(false);
			}
		});
	}

	private static Progress compute(Path directory, List<WynncraftTerritories.Territory> territories) {
		// Indexed in step with territories; countRegion adds into it for each tile.
		long[] exploredByTerritory = new long[territories.size()];

		try (Stream<Path> files = Files.list(directory)) {
			files.forEach(file -> countRegion(file, territories, exploredByTerritory));
		} catch (Exception e) {
			// A listing failure is only logged; the result is then built from zero counts and is
			// still stored with a fresh timestamp.
			LOGGER.warn("Failed to list region files in {}", directory, e);
		}

		Map<String, Double> byTerritory = new HashMap<>();
		long totalArea = 0L;
		long totalExplored = 0L;
		for (int i = 0; i < territories.size(); i++) {
			WynncraftTerritories.Territory territory = territories.get(i);
			// Bounds are inclusive, so minX 0 and maxX 9 give a width of 10; the cast makes the
			// multiplication happen in long.
			long area = (long) (territory.maxX() - territory.minX() + 1) * (territory.maxZ() - territory.minZ() + 1);
			if (area <= 0L) {
				continue;
			}
			totalArea += area;
			totalExplored += exploredByTerritory[i];
			byTerritory.put(territory.name(), Math.min(1.0, (double) exploredByTerritory[i] / area));
		}

		// Weighted by area rather than averaged per territory: 50 of 100 pixels in one territory
		// plus 0 of 300 in another gives 50 / 400 = 0.125.
		double overall = totalArea == 0 ? 0.0 : (double) totalExplored / totalArea;
		return new Progress(directory, Math.min(1.0, overall), Map.copyOf(byTerritory), System.currentTimeMillis());
	}

	private static void countRegion(Path file, List<WynncraftTerritories.Territory> territories, long[] explored) {
		String name = file.getFileName().toString();
		// Only files named r.<x>.<z>.png count as tiles; r.-1.2.png splits on dots into r, -1, 2
		// and png, which is four parts.
		if (!name.startsWith("r.") || !name.endsWith(".png")) {
			return;
		}
		String[] parts = name.split("\\.");
		if (parts.length != 4) {
			return;
		}

		int regionX;
		int regionZ;
		try {
			regionX = Integer.parseInt(parts[1]);
			regionZ = Integer.parseInt(parts[2]);
		} catch (NumberFormatException e) {
			return;
		}

		// Scales region coordinates by the tile size to get the inclusive world block range the
		// tile covers; region -1 spans -SIZE to -1.
		int worldX0 = regionX * MapRegion.SIZE;
		int worldZ0 = regionZ * MapRegion.SIZE;
		int worldX1 = worldX0 + MapRegion.SIZE - 1;
		int worldZ1 = worldZ0 + MapRegion.SIZE - 1;

		boolean intersectsAny = false;
		// A cheap rectangle overlap test runs first, so tiles that no territory touches are never
		// decoded.
		for (WynncraftTerritories.Territory territory : territories) {
			if (territory.minX() <= worldX1 && territory.maxX() >= worldX0
				&& territory.minZ() <= worldZ1 && territory.maxZ() >= worldZ0) {
				intersectsAny = true;
				break;
			}
		}
		if (!intersectsAny) {
			return;
		}

		int[] argb;
		try {
			BufferedImage image = ImageIO.read(file.toFile());
			// Images that are unreadable, cannot be decoded or have the wrong size add nothing and
			// are skipped silently.
			if (image == null || image.getWidth() != MapRegion.SIZE || image.getHeight() != MapRegion.SIZE) {
				return;
			}
			argb = image.getRGB(0, 0, MapRegion.SIZE, MapRegion.SIZE, null, 0, MapRegion.SIZE);
		} catch (Exception e) {
			return;
		}

		for (int i = 0; i < territories.size(); i++) {
			WynncraftTerritories.Territory territory = territories.get(i);
			// Clips the territory to this tile; an empty intersection leaves its counter
			// untouched.
			int x0 = Math.max(territory.minX(), worldX0);
			int x1 = Math.min(territory.maxX(), worldX1);
			int z0 = Math.max(territory.minZ(), worldZ0);
			int z1 = Math.min(territory.maxZ(), worldZ1);
			if (x1 < x0 || z1 < z0) {
				continue;
			}
			long count = 0L;
			for (int z = z0; z <= z1; z++) {
				// Subtracting worldX0 here makes row + x equal (z - worldZ0) * SIZE + (x -
				// worldX0), the index into the row-major pixel array.
				int row = (z - worldZ0) * MapRegion.SIZE - worldX0;
				for (int x = x0; x <= x1; x++) {
					// A nonzero alpha byte marks the pixel as explored.
					if (argb[row + x] >>> 24 != 0) {
						count++;
					}
				}
			}
			explored[i] += count;
		}
	}
}
