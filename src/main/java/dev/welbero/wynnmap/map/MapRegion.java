package dev.welbero.wynnmap.map;

import dev.welbero.wynnmap.util.ColorUtil;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One PNG tile of the world map: {@value SIZE}×{@value SIZE} blocks stored as
 * an ARGB pixel array in memory, one pixel per block column.
 *
 * <p>Pixels are packed {@code 0xAARRGGBB}, which is {@link BufferedImage}'s
 * {@code TYPE_INT_ARGB} format, so the array maps straight onto a PNG.</p>
 *
 * <p>Pixels with alpha 0 are treated as "not yet explored"; everything else is
 * a recorded map color.</p>
 *
 * <p>All pixel access synchronizes on the region's lock: tile writes come
 * from the client thread while render extraction may run concurrently.</p>
 */
public final class MapRegion {
	private static final Logger LOGGER = LoggerFactory.getLogger("wynnmap");

	public static final int SIZE = 512;

	public final int x;
	public final int z;

	/**
	 * Holds 512×512 = 262144 ints, one per block column.
	 */
	private final int[] pixels = new int[SIZE * SIZE];
	/** Monitor guarding {@link #pixels}. */
	private final Object lock = new Object();
	private volatile boolean dirty;
	private volatile int version;
	/** Pixels that are still unexplored (alpha 0); updated incrementally. */
	private volatile int unexploredCount = SIZE * SIZE;

	private MapRegion(int x, int z) {
		this.x = x;
		this.z = z;
	}

	public static long key(int x, int z) {
		// X is masked to its low 32 bits so a negative X does not sign-extend over Z. Example:
		// x=-1, z=2 gives 0x00000002_FFFFFFFF. keyX truncates back to X, and the arithmetic shift
		// in keyZ keeps Z's sign.
		return ((long) x & 0xFFFF_FFFFL) | ((long) z << 32);
	}

	/** Region X parsed back out of a {@link #key}. */
	public static int keyX(long key) {
		return (int) key;
	}

	/** Region Z parsed back out of a {@link #key}. */
	public static int keyZ(long key) {
		return (int) (key >> 32);
	}

	/** Incremented whenever a tile write changes pixels; 1 after loading from a file. */
	public int version() {
		return this.version;
	}

	/** True if pixels changed since the last {@link #snapshotAndClearDirty}. */
	public boolean isDirty() {
		return this.dirty;
	}

	/**
	 * Writes a 16×16 tile into this region at region coordinates
	 * ({@code localX}, {@code localZ}); the tile must not cross the region
	 * boundary (chunk tiles never do: region sizes are multiples of 16).
	 */
	public void putTile(int localX, int localZ, int[] tile) {
		boolean changed = false;
		int nowExplored = 0;
		synchronized (this.lock) {
			for (int dz = 0; dz < 16; dz++) {
				int src = dz * 16;
				int dst = (localZ + dz) * SIZE + localX;
				for (int dx = 0; dx < 16; dx++) {
					int color = tile[src + dx];
					int previous = this.pixels[dst + dx];
					if (previous != color) {
						// Only alpha decides whether a pixel is explored. The unexplored count
						// moves only when a pixel crosses between alpha 0 and non-zero.
						boolean wasUnexplored = (previous >>> 24) == 0;
						boolean isUnexplored = (color >>> 24) == 0;
						if (wasUnexplored && !isUnexplored) {
							nowExplored++;
						} else if (!wasUnexplored && isUnexplored) {
							nowExplored--;
						}
						this.pixels[dst + dx] = color;
						changed = true;
					}
				}
			}
			// Can increase the count when a write returns pixels to alpha 0.
			this.unexploredCount -= nowExplored;
		}
		// Set after the lock is released. A concurrent snapshot can then clear dirty before this
		// sets it, which only causes one extra save.
		if (changed) {
			this.dirty = true;
			// Not atomic; tile writes come only from the client thread.
			this.version++;
		}
	}

	/** Copies this region's pixels into the given (region-sized) image. */
	public void copyTo(class_1011 image) {
		synchronized (this.lock) {
			for (int py = 0; py < SIZE; py++) {
				int row = py * SIZE;
				for (int px = 0; px < SIZE; px++) {
					ColorUtil.imageSet(image, px, py, this.pixels[row + px]);
				}
			}
		}
	}

	/**
	 * Copies an alpha-weighted downscale into an image of size
	 * {@code SIZE / factor} — mipmap-quality prefiltering, without which
	 * nearest-sampling a {@value SIZE}-px texture at overview zoom aliases hard.
	 */
	public void copyDownscaledTo(class_1011 target, int factor) {
		// The target's width is used as the side length for both axes, and it must equal SIZE /
		// factor.
		int scaled = target.method_4307();
		synchronized (this.lock) {
			for (int y = 0; y < scaled; y++) {
				for (int x = 0; x < scaled; x++) {
					long sumA = 0;
					long sumR = 0;
					long sumG = 0;
					long sumB = 0;
					for (int dy = 0; dy < factor; dy++) {
						int row = (y * factor + dy) * SIZE + x * factor;
						for (int dx = 0; dx < factor; dx++) {
							int color = this.pixels[row + dx];
							int alpha = color >>> 24;
							sumA += alpha;
							sumR += ((color >> 16) & 0xFF) * alpha;
							sumG += ((color >> 8) & 0xFF) * alpha;
							sumB += (color & 0xFF) * alpha;
						}
					}
					int packed = 0;
					// Alpha averages over all factor² pixels, while colour is weighted by alpha so
					// unexplored pixels do not darken it. With factor 8, 16 opaque red pixels and
					// 48 empty ones give alpha 255×16/64 = 63 and red 255.
					if (sumA > 0) {
						packed = (int) (sumA / ((long) factor * factor)) << 24
								| (int) (sumR / sumA) << 16
								| (int) (sumG / sumA) << 8
								| (int) (sumB / sumA);
					}
					ColorUtil.imageSet(target, x, y, packed);
				}
			}
		}
	}

	/**
	 * Reports which source-rectangle pixels are recorded, as an explored mask:
	 * the {@code width}×{@code height} destination starting at
	 * ({@code destX}, {@code destY}) mirrors region coordinates
	 * ({@code srcX}, {@code srcY}).
	 */
	public void copyExplored(int srcX, int srcY, int width, int height, boolean[] dst, int destStride, int destX, int destY) {
		synchronized (this.lock) {
			for (int py = 0; py < height; py++) {
				int srcRow = (srcY + py) * SIZE + srcX;
				int dstRow = (destY + py) * destStride + destX;
				for (int px = 0; px < width; px++) {
					dst[dstRow + px] = (this.pixels[srcRow + px] >>> 24) != 0;
				}
			}
		}
	}

	/** Whether every pixel of this region is already recorded (lock-free). */
	public boolean isFullyExplored() {
		return this.unexploredCount == 0;
	}

	/** Alpha of the pixel at the given local coordinates (0 = unexplored). */
	public int pixelAlpha(int localX, int localZ) {
		synchronized (this.lock) {
			return this.pixels[localZ * SIZE + localX] >>> 24;
		}
	}

	/** Snapshot for saving; clears the dirty flag. */
	public int[] snapshotAndClearDirty() {
		synchronized (this.lock) {
			// Cleared under the same lock as the copy, so any tile written after the snapshot
			// marks the region dirty again.
			this.dirty = false;
			return this.pixels.clone();
		}
	}

	/**
	 * Loads a region from its PNG file, or returns an empty (unexplored)
	 * region if the file does not exist or cannot be read.
	 */
	public static MapRegion load(Path file, int x, int z) {
		MapRegion region = new MapRegion(x, z);
		if (Files.isRegularFile(file)) {
			try {
				BufferedImage image = ImageIO.read(file.toFile());
				// An image of the wrong size leaves the region empty with version 0.
				if (image != null && image.getWidth() == SIZE && image.getHeight() == SIZE) {
					image.getRGB(0, 0, SIZE, SIZE, region.pixels, 0, SIZE);
					region.version = 1;
					int count = 0;
					for (int pixel : region.pixels) {
						if ((pixel >>> 24) == 0) {
							count++;
						}
					}
					// Recomputed from the file, since the constructor assumes every pixel is
					// unexplored.
					region.unexploredCount = count;
				} else {
					LOGGER.warn("Ignoring malformed map region file {}", file);
				}
			} catch (IOException e) {
				LOGGER.warn("Failed to read map region file {}", file, e);
			}
		}
		return region;
	}

	/**
	 * Writes a pixel snapshot to its PNG file via a temp file that is then
	 * moved over the target, so a crash mid-write does not leave a partial
	 * map file.
	 */
	public static void write(Path file, int[] pixels) throws IOException {
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, SIZE, SIZE, pixels, 0, SIZE);
		// The temp name ends in ".tmp", so the region-file index never picks it up.
		Path temp = file.resolveSibling(file.getFileName() + ".tmp");
		try (OutputStream out = new BufferedOutputStream(Files.newOutputStream(temp))) {
			ImageIO.write(image, "png", out);
		}
		try {
			Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (AtomicMoveNotSupportedException e) {
			// Fallback for filesystems without atomic moves; this replace is not guaranteed to be
			// atomic.
			Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
