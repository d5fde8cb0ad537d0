/*
 * Makes a zip backup of the game directory's wynnmap folder at most once per session and only when
 * the newest backup is at least seven days old. tick checks the session flag and whether the map
 * is active, then hands maybeBackup to the common async pool. maybeBackup measures the age of the
 * newest archive, then writeZip archives every file outside the backups folder, and prune trims
 * the folder to the four newest archives.
 */
package dev.welbero.wynnmap.map;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BackupManager {
	private static final Logger LOGGER = LoggerFactory.getLogger("wynnmap");

	/**
	 * Seven days in milliseconds: 604,800,000.
	 */
	private static final long BACKUP_INTERVAL_MS = 7L * 24 * 60 * 60 * 1000;
	private static final int KEEP = 4;

	/**
	 * Set before the async job starts, so every later tick returns at once, even if the backup
	 * fails or finds it is too early; nothing here resets it.
	 */
	private static boolean checkedThisSession = false;

	private BackupManager() {
	}

	public static void tick(class_310 client) {
		if (checkedThisSession) {
			return;
		}
		if (!MapManager.get().isActive()) {
			return;
		}
		checkedThisSession = true;
		CompletableFuture.runAsync(BackupManager::maybeBackup);
	}

	private static void maybeBackup() {
		try {
			Path root = FabricLoader.getInstance().getGameDir().resolve("wynnmap");
			if (!Files.isDirectory(root)) {
				return;
			}
			Path backups = root.resolve("backups");
			Files.createDirectories(backups);

			// The mtime of the newest backup is the cadence clock.
			long newest = 0L;
			try (Stream<Path> files = Files.list(backups)) {
				// With no zip present the maximum is 0, so the elapsed time exceeds the interval
				// and the first run always backs up.
				newest = files.filter(f -> f.getFileName().toString().endsWith(".zip"))
					.mapToLong(f -> f.toFile().lastModified())
					.max().orElse(0L);
			}
			if (System.currentTimeMillis() - newest < BACKUP_INTERVAL_MS) {
				return;
			}

			// The new archive lands inside backups, which writeZip leaves out of its own walk.
			Path target = backups.resolve("wynnmap-backup-" + LocalDate.now() + ".zip");
			long files = writeZip(root, backups, target);
			prune(backups);
			LOGGER.info("Wynnmap backup created: {} ({} files)", target.getFileName(), files);
		} catch (Exception e) {
			LOGGER.warn("Wynnmap backup failed", e);
		}
	}

	private static long writeZip(Path root, Path backups, Path target) throws IOException {
		long count = 0L;
		try (OutputStream out = Files.newOutputStream(target);
			 ZipOutputStream zip = new ZipOutputStream(out);
			 Stream<Path> walk = Files.walk(root)) {
			// Excluding the backups folder also excludes the archive being written, so archives
			// never nest.
			List<Path> files = walk
				.filter(path -> Files.isRegularFile(path))
				.filter(candidate -> !candidate.startsWith(backups))
				.filter(candidate -> !candidate.getFileName().toString().endsWith(".tmp"))
				.toList();
			for (Path file : files) {
				byte[] data;
				try {
					// Read whole before its entry is opened, so a failed read leaves no entry.
					data = Files.readAllBytes(file);
				} catch (IOException e) {
					// An unreadable file is skipped instead of aborting the backup.
					LOGGER.warn("Backup skipped {}", file.getFileName(), e);
					continue;
				}
				// Entry names are relative to root, with backslashes turned into slashes because
				// zip paths use '/'.
				zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace('\\', '/')));
				zip.write(data);
				zip.closeEntry();
				count++;
			}
		}
		return count;
	}

	private static void prune(Path backups) throws IOException {
		try (Stream<Path> files = Files.list(backups)) {
			// Sorted oldest first, so the loop deletes the first size minus KEEP entries: with six
			// zips the two oldest go, and with four or fewer the loop does not run.
			List<Path> zips = files
				.filter(f -> f.getFileName().toString().endsWith(".zip"))
				.sorted(Comparator.comparingLong(f -> f.toFile().lastModified()))
				.toList();
			for (int i = 0; i < zips.size() - KEEP; i++) {
				Files.deleteIfExists(zips.get(i));
			}
		}
	}
}
