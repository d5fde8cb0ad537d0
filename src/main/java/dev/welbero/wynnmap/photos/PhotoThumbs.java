package dev.welbero.wynnmap.photos;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads and caches photo previews.
 *
 * <p>Standard pins use a small decoded thumbnail. High-res mode keeps a separate, smaller cache of
 * larger decoded preview textures.
 */
public final class PhotoThumbs {

	/** @param textureId the cached preview texture, with the decoded preview's dimensions. */
	public record Thumb(class_2960 textureId, int width, int height) {}

	private static final Logger LOGGER = LoggerFactory.getLogger("wynnmap");
	private static final int STANDARD_SIZE = 160;
	private static final int HIGH_RES_SIZE = 1024;
	private static final int STANDARD_CACHE = 64;
	private static final int HIGH_RES_CACHE = 12;
	private static final long FAIL_RETRY_MS = 5_000L;

	private static final Map<String, Thumb> STANDARD = lru(STANDARD_CACHE);
	private static final Map<String, Thumb> HIGH_RES = lru(HIGH_RES_CACHE);
	private static final Set<String> LOADING = new HashSet<>();
	private static final Map<String, Long> FAILED = new HashMap<>();
	private static int nextId;

	private static LinkedHashMap<String, Thumb> lru(int capacity) {
		// Access order: get() refreshes an entry, so the least recently used preview is evicted
		// first.
		return new LinkedHashMap<>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Thumb> eldest) {
				if (size() > capacity) {
					// Free the GPU texture as well as the cache entry.
					class_310.method_1551().method_1531().method_4615(eldest.getValue().textureId());
					return true;
				}
				return false;
			}
		};
	}

	private PhotoThumbs() {
	}

	/**
	 * Whether the given photo previously failed to load (e.g. its screenshot file was deleted).
	 * {@link #get} retries after a few seconds, so a restored file reappears on its own.
	 */
	public static boolean isMissing(String fileName) {
		return FAILED.containsKey(fileName);
	}

	/** Returns the cached thumbnail, or {@code null} while it is still loading. Main thread only. */
	public static Thumb get(String fileName, boolean highRes) {
		Map<String, Thumb> cache = highRes ? HIGH_RES : STANDARD;
		Thumb thumb = cache.get(fileName);

		// Loads are keyed per size mode, so standard and high-res decodes of one file can run side
		// by side; FAILED is shared by both.
		String loadKey = (highRes ? "high:" : "std:") + fileName;
		Long failedAt = FAILED.get(fileName);
		if (failedAt != null) {
			// Within 5 s of a failure no new decode starts, so a missing file is not re-read every
			// frame.
			if (System.currentTimeMillis() - failedAt < FAIL_RETRY_MS) {
				return thumb;
			}
			FAILED.remove(fileName); // stale failure: retry a fresh decode
		}

		// add() returns false while the same key is queued, so each key has at most one decode in
		// flight.
		if (thumb == null && LOADING.add(loadKey)) {
			class_310 client = class_310.method_1551();
			Path file = client.field_1697.toPath().resolve("screenshots").resolve(fileName);
			int maxSize = highRes ? HIGH_RES_SIZE : STANDARD_SIZE;
			// Only the decode runs off-thread; the maps and the texture manager are touched only
			// inside client.execute on the client thread.
			CompletableFuture.runAsync(() -> {
				class_1011 scaled = decodeScaled(file, maxSize);
				client.execute(() -> {
					LOADING.remove(loadKey);
					if (scaled == null) {
						FAILED.put(fileName, System.currentTimeMillis());
						return;
					}
					// nextId only grows, so an evicted texture's id is never reused.
					class_2960 id = class_2960.method_60655("wynnmap", "photo_thumb_" + nextId++);
					class_1043 texture = new SmoothTexture(id::toString, scaled);
					client.method_1531().method_4616(id, texture);
					cache.put(fileName, new Thumb(id, scaled.method_4307(), scaled.method_4323()));
				});
			});
			return null;
		}
		return thumb;
	}

	/** A texture sampled with linear filtering, for smooth downscaled previews. */
	private static final class SmoothTexture extends class_1043 {
		SmoothTexture(Supplier<String> name, class_1011 image) {
			super(name, image);
			this.field_63613 =
					RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR);
		}
	}

	/** Decodes + downsamples one screenshot; safe off-thread. */
	private static class_1011 decodeScaled(Path file, int maxSize) {
		if (!Files.isRegularFile(file)) {
			return null;
		}
		// The full image is closed by try-with-resources; only the scaled copy is returned to the
		// caller.
		try (InputStream in = Files.newInputStream(file); class_1011 full = class_1011.method_4309(in)) {
			// Ceiling division: a 1920x1080 shot with maxSize 160 gives factor 12, hence a 160x90
			// preview.
			int factor = Math.max(1, (Math.max(full.method_4307(), full.method_4323()) + maxSize - 1) / maxSize);
			int width = Math.max(1, full.method_4307() / factor);
			int height = Math.max(1, full.method_4323() / factor);
			class_1011 scaled = new class_1011(width, height, false);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Nearest-neighbour sampling of every factor-th pixel; SmoothTexture's linear
					// filtering softens it when drawn.
					scaled.method_61941(x, y, full.method_61940(x * factor, y * factor));
				}
			}
			return scaled;
		} catch (Exception e) {
			LOGGER.warn("Failed to load photo preview {}", file, e);
			return null;
		}
	}
}
