/*
 * The photo list is tied to the current map directory. photos() resolves photos.json there and
 * reloads whenever that path changes, including to null, which yields an empty list. add and
 * remove first call photos() so that they change the list for the current world. After a change,
 * save rewrites the whole list to the file that list came from.
 */
package dev.welbero.wynnmap.photos;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import dev.welbero.wynnmap.map.MapManager;
import dev.welbero.wynnmap.util.SafeWrite;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Screenshot pins (per world), persisted to photos.json. */
public final class PhotoStore {

	/** @param file the screenshot file name in the game's screenshots directory. */
	public record Photo(int x, int z, String file, long timeMs) {}

	private static final Logger LOGGER = LoggerFactory.getLogger("wynnmap");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private static List<Photo> photos = new ArrayList<>();
	private static Path loadedFrom;

	private PhotoStore() {
	}

	public static List<Photo> photos() {
		Path directory = MapManager.get().directory();
		Path file = directory == null ? null : directory.resolve("photos.json");
		// Objects.equals treats two nulls as equal, so with no directory the current in-memory
		// list is kept rather than reloaded.
		if (!Objects.equals(file, loadedFrom)) {
			photos = load(file);
			loadedFrom = file;
		}
		return photos;
	}

	public static void add(Photo photo) {
		photos();
		photos.add(photo);
		save();
	}

	public static void remove(Photo photo) {
		// Record equality compares all four components, so only an exact match is removed and
		// saved.
		if (photos().remove(photo)) {
			save();
		}
	}

	private static List<Photo> load(Path file) {
		if (file != null && Files.isRegularFile(file)) {
			try {
				List<Photo> loaded = GSON.fromJson(Files.readString(file),
						new TypeToken<List<Photo>>() {
						}.getType());
				// Gson returns null for empty input, which falls through to an empty list.
				if (loaded != null) {
					// The copy into an ArrayList guarantees the list can be modified by add and
					// remove.
					return new ArrayList<>(loaded);
				}
			} catch (Exception e) {
				LOGGER.warn("Failed to load photo pins from {}", file, e);
			}
		}
		return new ArrayList<>();
	}

	private static void save() {
		// With no map directory, changes stay in memory only and are dropped on the next reload.
		if (loadedFrom == null) {
			return;
		}
		try {
			Files.createDirectories(loadedFrom.getParent());
			SafeWrite.writeString(loadedFrom, GSON.toJson(photos));
		} catch (IOException e) {
			LOGGER.warn("Failed to save photo pins to {}", loadedFrom, e);
		}
	}
}
