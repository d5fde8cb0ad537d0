/*
 * Turns the explored region tiles of the active map into a single PNG under the game directory.
 * export checks that there is data, claims the RUNNING flag, picks region keys through filterKeys
 * and starts a daemon thread that calls run. run sizes a canvas from the bounding box of the
 * chosen keys, copies each tile into place, writes the file and reports back through notify, which
 * posts to chat on the client thread. Once claimed, the flag is cleared on every path: an empty
 * selection, success or an exception.
 */
package dev.welbero.wynnmap.map;

import dev.welbero.wynnmap.poi.WynncraftTerritories;
import dev.welbero.wynnmap.util.ChatBadge;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stitches explored region tiles into one PNG in wynnmap/exports/ on a
 * background thread.
 */
public final class MapExporter {
	private static final Logger LOGGER = LoggerFactory.getLogger("wynnmap");

	/** Safety valve: about 200 Mpx, around 800 MB of ARGB. */
	private static final long MAX_PIXELS = 200_000_000L;

	/**
	 * Stays true from a successful claim in export until the worker ends, so only one export runs
	 * at a time.
	 */
	private static final AtomicBoolean RUNNING = new AtomicBoolean();

	private MapExporter() {
	}

	/**
	 * Kick off an export of the regions within the given bounds and return a
	 * status message for chat.
	 */
	public static String export(class_310 client, WynncraftTerritories.MapBounds bounds, String areaName) {
		MapManager manager = MapManager.get();
		Path directory = manager.directory();
		LongArrayList keys = manager.regionFileKeys();
		if (directory == null || keys.isEmpty()) {
			return "Nothing explored yet - no map to export";
		}
		// Checked after the empty-map case, so that early return never touches the flag.
		if (!RUNNING.compareAndSet(false, true)) {
			return "An export is already running";
		}

		LongArrayList selected = filterKeys(keys, bounds);
		if (selected.isEmpty()) {
			// Released here because no worker will start to release it.
			RUNNING.set(false);
			return "Nothing explored in the " + areaName + " yet";
		}

		// filterKeys built a fresh list for selected, so the worker draws exactly the keys counted
		// in the returned message.
		Thread worker = new Thread(() -> {
			try {
				run(client, directory, selected, areaName);
			} catch (Exception e) {
				LOGGER.warn("Map export failed", e);
				notify(client, "Export failed: " + e.getMessage(), true);
			} finally {
				RUNNING.set(false);
			}
		}, "wynnmap-export");
		worker.setDaemon(true);
		worker.start();
		return "Exporting " + selected.size() + " " + areaName + " regions...";
	}

	private static LongArrayList filterKeys(LongArrayList keys, WynncraftTerritories.MapBounds bounds) {
		LongArrayList kept = new LongArrayList();
		if (bounds != null) {
			int margin = MapRegion.SIZE; // one tile of slack
			// floorDiv rounds toward negative infinity, so negative coordinates fall in the right
			// region; the margin widens the range by one region on each side, so minX -1 gives
			// floorDiv(-1 - SIZE, SIZE) = -2.
			int minRegX = Math.floorDiv(bounds.minX() - margin, MapRegion.SIZE);
			int maxRegX = Math.floorDiv(bounds.maxX() + margin, MapRegion.SIZE);
			int minRegZ = Math.floorDiv(bounds.minZ() - margin, MapRegion.SIZE);
			int maxRegZ = Math.floorDiv(bounds.maxZ() + margin, MapRegion.SIZE);

			for (int i = 0; i < keys.size(); i++) {
				long key = keys.getLong(i);
				int rx = MapRegion.keyX(key);
				int rz = MapRegion.keyZ(key);
				// Inclusive on all four edges.
				if (rx >= minRegX && rx <= maxRegX && rz >= minRegZ && rz <= maxRegZ) {
					kept.add(key);
				}
			}
			return kept;
		}

		// No bounds: take the cluster around the median region.
		int[] sortedX = new int[keys.size()];
		int[] sortedZ = new int[keys.size()];
		for (int i = 0; i < keys.size(); i++) {
			sortedX[i] = MapRegion.keyX(keys.getLong(i));
			sortedZ[i] = MapRegion.keyZ(keys.getLong(i));
		}
		Arrays.sort(sortedX);
		Arrays.sort(sortedZ);
		// Takes the median of each axis separately; with an even count, index length/2 picks the
		// upper middle, so x values 1, 3, 8 and 20 give 8. The arrays are non-empty because export
		// returns earlier otherwise.
		int medianX = sortedX[sortedX.length / 2];
		int medianZ = sortedZ[sortedZ.length / 2];

		// Keep regions within 40 regions of the median on both axes.
		for (int i = 0; i < keys.size(); i++) {
			long key = keys.getLong(i);
			// Keeps a window of up to 81 by 81 regions centred on the medians, which drops tiles
			// lying far from the main cluster.
			if (Math.abs(MapRegion.keyX(key) - medianX) <= 40
				&& Math.abs(MapRegion.keyZ(key) - medianZ) <= 40) {
				kept.add(key);
			}
		}
		return kept;
	}

	private static void run(class_310 client, Path directory, LongArrayList keys, String areaName) throws IOException {
		int minX = Integer.MAX_VALUE;
		int minZ = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxZ = Integer.MIN_VALUE;
		for (int i = 0; i < keys.size(); i++) {
			long key = keys.getLong(i);
			minX = Math.min(minX, MapRegion.keyX(key));
			maxX = Math.max(maxX, MapRegion.keyX(key));
			minZ = Math.min(minZ, MapRegion.keyZ(key));
			maxZ = Math.max(maxZ, MapRegion.keyZ(key));
		}

		// The canvas covers the bounding box of all selected regions, so gaps between tiles stay
		// transparent; regions with x from 2 to 4 and z from -1 to 0 give a canvas 3 by 2 tiles in
		// size.
		int width = (maxX - minX + 1) * MapRegion.SIZE;
		int height = (maxZ - minZ + 1) * MapRegion.SIZE;
		// Compared as a long so the pixel count itself cannot overflow before the limit is
		// checked.
		if ((long) width * height > MAX_PIXELS) {
			notify(client, "Export too large: " + width + "x" + height + " pixels", true);
			return;
		}

		BufferedImage stitched = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		// One tile-sized buffer is reused for every copy.
		int[] buffer = new int[MapRegion.SIZE * MapRegion.SIZE];
		int count = 0;
		for (int i = 0; i < keys.size(); i++) {
			long key = keys.getLong(i);
			int regionX = MapRegion.keyX(key);
			int regionZ = MapRegion.keyZ(key);
			Path file = directory.resolve("r." + regionX + "." + regionZ + ".png");
			// Keys whose file is missing, cannot be decoded or is not SIZE by SIZE are skipped, so
			// count can end up smaller than keys.size().
			if (!Files.isRegularFile(file)) {
				continue;
			}
			BufferedImage region = ImageIO.read(file.toFile());
			if (region == null || region.getWidth() != MapRegion.SIZE || region.getHeight() != MapRegion.SIZE) {
				continue;
			}
			region.getRGB(0, 0, MapRegion.SIZE, MapRegion.SIZE, buffer, 0, MapRegion.SIZE);
			// A tile's pixel position is its offset from the box's minimum region times the tile
			// size, with x running right and z running down.
			stitched.setRGB((regionX - minX) * MapRegion.SIZE, (regionZ - minZ) * MapRegion.SIZE,
				MapRegion.SIZE, MapRegion.SIZE, buffer, 0, MapRegion.SIZE);
			count++;
		}

		Path gameDir = FabricLoader.getInstance().getGameDir();
		Path exports = gameDir.resolve("wynnmap").resolve("exports");
		Files.createDirectories(exports);
		// The timestamp, down to the second, keeps repeated exports of the same area from sharing
		// a name.
		String name = "wynnmap-" + areaName + "-"
			+ DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss").format(LocalDateTime.now()) + ".png";
		Path target = exports.resolve(name);
		ImageIO.write(stitched, "png", target.toFile());

		// World block coordinates of the image's top-left pixel, so image pixels can be mapped
		// back to the world.
		String origin = "(NW corner: " + (minX * MapRegion.SIZE) + ", " + (minZ * MapRegion.SIZE) + ")";
		notify(client, "Exported " + count + " regions, " + width + "x" + height + " px "
			+ origin + " -> " + gameDir.relativize(target), false);
	}

	private static void notify(class_310 client, String message, boolean error) {
		// execute runs the chat post on the client's own thread, since this method is called from
		// the worker; nothing is sent while the checked field is null.
		client.execute(() -> {
			if (client.field_1724 != null) {
				// The error flag chooses which of two formatting constants styles the badge.
				client.field_1724.method_7353(ChatBadge.message(message, error ? class_124.field_1061 : class_124.field_1080), false);
			}
		});
	}
}
