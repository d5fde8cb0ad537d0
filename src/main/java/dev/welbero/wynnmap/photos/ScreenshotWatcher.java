/*
 * Each client tick polls a WatchService on the screenshots folder, creating it lazily. For each
 * new .png seen while a player, a world and a map directory exist, it posts a chat link. That link
 * carries the player's block x and z and the file name into the client command. The command parses
 * them back, and pin() stores a Photo through PhotoStore unless that file name is already pinned.
 */
package dev.welbero.wynnmap.photos;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.welbero.wynnmap.map.MapManager;
import dev.welbero.wynnmap.poi.ChatPins;
import dev.welbero.wynnmap.util.ChatBadge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Locale;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_310;
import net.minecraft.class_5250;

/** Watches for new screenshots while in a world and offers a clickable "pin to map" link. */
public final class ScreenshotWatcher {

	/**
	 * The clickable link and the command registration both use this name, so they always match.
	 */
	public static final String COMMAND = "wynnmappinphoto";
	private static final int LINK_COLOR = 0x4DD0E1;

	private static WatchService watcher;
	/**
	 * Once set, no further setup is attempted for the rest of the session.
	 */
	private static boolean failed;

	private ScreenshotWatcher() {
	}

	/** Polls the screenshots folder; call once per client tick. */
	public static void tick(class_310 client) {
		if (failed) {
			return;
		}
		if (watcher == null) {
			setup(client.field_1697.toPath().resolve("screenshots"));
			if (watcher == null) {
				return;
			}
		}
		// Only one key is handled per tick; any others are picked up on later ticks.
		WatchKey key = watcher.poll(); // non-blocking
		if (key == null) {
			return;
		}

		// Events that arrive while not recording are consumed and dropped, not kept for later.
		boolean recording = client.field_1724 != null && client.field_1687 != null
				&& MapManager.get().directory() != null;
		for (WatchEvent<?> event : key.pollEvents()) {
			if (recording && event.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
				String file = event.context().toString();
				// The check ignores case, so "Shot.PNG" is also offered.
				if (file.toLowerCase(Locale.ROOT).endsWith(".png")) {
					offerPin(client, file);
				}
			}
		}
		// A WatchKey must be reset to be signalled again; without this, no later screenshots would
		// be reported.
		key.reset();
	}

	private static void setup(Path dir) {
		try {
			Files.createDirectories(dir);
			WatchService service = dir.getFileSystem().newWatchService();
			// Only creations are registered, so overwritten or deleted screenshots produce no
			// events.
			dir.register(service, StandardWatchEventKinds.ENTRY_CREATE);
			watcher = service;
		} catch (Exception e) {
			failed = true; // gracefully disable rather than retry every tick
		}
	}

	private static void offerPin(class_310 client, String file) {
		// The coordinates are captured when the file is noticed, not when the link is clicked.
		int x = client.field_1724.method_24515().method_10263();
		int z = client.field_1724.method_24515().method_10260();
		class_5250 prompt = ChatBadge.badge()
				.method_10852(class_2561.method_43470(" Screenshot saved. ")
						.method_27692(class_124.field_1054))
				.method_10852(class_2561.method_43470("[Pin to map]")
						.method_27694(style -> style.method_36139(LINK_COLOR).method_30938(true)
								.method_10958(new class_2558.class_10609("/" + COMMAND + " " + x + " " + z + " " + file))
								.method_10949(new class_2568.class_10613(
										class_2561.method_43470("Pin this screenshot at " + x + ", " + z)))));
		client.field_1724.method_7353(prompt, false);
	}

	/** Client command: pin a screenshot at a location. Driven by the clickable chat link. */
	public static void registerCommand(CommandDispatcher<FabricClientCommandSource> dispatcher) {
		dispatcher.register(ClientCommandManager.literal(COMMAND)
				.then(ClientCommandManager.argument("x", IntegerArgumentType.integer())
						.then(ClientCommandManager.argument("z", IntegerArgumentType.integer())
								.then(ClientCommandManager.argument("file", StringArgumentType.greedyString())
										.executes(ctx -> {
											pin(IntegerArgumentType.getInteger(ctx, "x"),
													IntegerArgumentType.getInteger(ctx, "z"),
													StringArgumentType.getString(ctx, "file"));
											// The return value 1 reports one successful execution
											// to Brigadier.
											return 1;
										})))));
	}

	private static void pin(int x, int z, String file) {
		class_310 client = class_310.method_1551();
		// Duplicates are judged by file name alone, so the same screenshot at different
		// coordinates is also rejected.
		for (PhotoStore.Photo existing : PhotoStore.photos()) {
			if (existing.file().equals(file)) {
				if (client.field_1724 != null) {
					client.field_1724.method_7353(ChatBadge.message("That screenshot is already pinned",
							class_124.field_1080), false);
				}
				return;
			}
		}
		// The timestamp records when the photo was pinned, not when the screenshot was taken.
		PhotoStore.add(new PhotoStore.Photo(x, z, file, System.currentTimeMillis()));
		// The pin is saved even with no player; only the confirmation message needs one.
		if (client.field_1724 != null) {
			client.field_1724.method_7353(ChatBadge.badge()
					.method_10852(class_2561.method_43470(" Pinned to the map  ")
							.method_27692(class_124.field_1054))
					.method_10852(ChatPins.viewOnMapLink(x, z)), false);
		}
	}
}
