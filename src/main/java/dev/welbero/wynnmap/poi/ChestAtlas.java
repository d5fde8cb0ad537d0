package dev.welbero.wynnmap.poi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import dev.welbero.wynnmap.config.WynnmapConfig;
import dev.welbero.wynnmap.map.MapManager;
import dev.welbero.wynnmap.util.ChatBadge;
import dev.welbero.wynnmap.util.SafeWrite;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs every Wynncraft loot chest the player opens into a "chest atlas"
 * (chests.json in the current map directory) and exposes the logged chests
 * as map markers. Each entry also remembers when it was last opened, so
 * chests still on cooldown ({@link #COOLDOWN_MS}) can be recognised.
 *
 * <p>Detection: while no screen is open the last aimed block is remembered;
 * when a container screen opens with a loot chest title, the tier is read
 * from the star glyphs and the chest is logged at the aimed block (when fresh
 * and close) or else at the player's position.
 *
 * <p>With chest chaining enabled, opening the tracked chest auto-tracks the
 * nearest allowed chest that is not on cooldown.
 */
public final class ChestAtlas {
	private static final Logger LOGGER = LoggerFactory.getLogger("wynnmap");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Pattern TITLE = Pattern.compile("(?i)loot\\s*chest.*?\\[(.+)]");
	private static final ChestAtlas INSTANCE = new ChestAtlas();

	/** How long an opened chest stays dormant before it can be looted again. */
	private static final long COOLDOWN_MS = 30 * 60_000L;

	public static ChestAtlas get() {
		return INSTANCE;
	}

	/** One logged chest: block position plus tier and last-open time. */
	private record Entry(int x, int y, int z, int tier, long lastOpenedMs) {}

	private List<Entry> entries = new ArrayList<>();
	/** Cached, user-visible POI snapshot; swapped on every logical change. */
	private List<Poi> pois = List.of();
	private Path loadedFrom; // file the current entries were loaded from (null = none)
	/** Dedicated daemon writer for saves. */
	private final ExecutorService saveIo = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "wynnmap-chest-io");
		t.setDaemon(true);
		return t;
	});
	// Bumped on every snapshot swap.
	private int version;

	// Screen already handled (so each screen is processed once), the last
	// chest POI that was tracked, and the one-time chaining hint.
	private class_437 handledScreen;
	private Poi lastChestTarget;
	private long lastChestTargetMs;
	/** Tier of the chest the run started from; not changed by chain-driven tracks. */
	private int runInitialTier;
	/** While true, WynncraftPois.track() calls are chest-chain driven, not user intent. */
	private boolean chainTracking;
	private boolean chainHintShown;

	// Last block the crosshair hit while no screen was open, and when.
	private class_2338 lastAimedBlock;
	private long lastAimedMs;

	/** Chain that ran out of ready chests: waits on cooldowns, resumes when one is ready. */
	private boolean resumePending;
	private long resumeAtMs;
	private int resumeInitialTier;

	private ChestAtlas() {}

	/** Counter bumped by every logical POI change. */
	public int version() {
		// Reloading first makes a map switch show up as a version bump.
		reloadIfWorldChanged();
		return version;
	}

	/** The current chest POIs. */
	public List<Poi> pois() {
		reloadIfWorldChanged();
		return pois;
	}

	/**
	 * Called by {@link WynncraftPois} whenever a POI gets tracked. A chest POI
	 * is remembered as the target the next opened chest may chain from.
	 */
	void onTracked(Poi poi) {
		if (poi != null && poi.typeKey().startsWith("chest_t")) {
			lastChestTarget = poi;
			lastChestTargetMs = System.currentTimeMillis();
			// Only user-driven tracks set the run's tier, not chain-driven ones.
			if (!chainTracking) {
				runInitialTier = tierOf(poi);
			}
			// Shown once per game session, even if the mode changes later.
			if (WynnmapConfig.get().chestChain == WynnmapConfig.ChestChain.OFF && !chainHintShown) {
				chainHintShown = true;
				class_310 client = class_310.method_1551();
				if (client.field_1724 != null) {
					client.field_1724.method_7353(ChatBadge.message(
							"Tip: hit \"Start chest run\" on the world map to auto-track the next chest each time you open a marked one",
							class_124.field_1080), false);
				}
			}
		}
	}

	/**
	 * Called once per client tick.
	 */
	public void tick(class_310 client) {
		if (client.field_1724 == null || !WynncraftPois.get().isActive()) {
			handledScreen = null;
			return;
		}
		// Checked every tick, even with a screen open, so a paused chain resumes on time.
		maybeResume(client);
		class_437 screen = client.field_1755;
		if (screen == null) {
			// No screen open: remember what the crosshair is on, used as the
			// chest position when a chest screen opens.
			class_239 hit = client.field_1765;
			if (hit instanceof class_3965 bhr && hit.method_17783() == class_239.class_240.field_1332) {
				lastAimedBlock = bhr.method_17777();
				lastAimedMs = System.currentTimeMillis();
			} else if (hit instanceof class_3966 ehr
					&& hit.method_17783() == class_239.class_240.field_1331) {
				lastAimedBlock = ehr.method_17782().method_24515();
				lastAimedMs = System.currentTimeMillis();
			}
			// Reset while no screen is open, so a reopened screen object is handled again.
			handledScreen = null;
			return;
		}
		if (!(screen instanceof class_465<?>)) {
			handledScreen = null;
			return;
		}
		if (screen == handledScreen) {
			return;
		}
		// Marked before the title check, so a non-chest container is matched only once, not every
		// tick.
		handledScreen = screen;
		String title = screen.method_25440().getString();
		Matcher m = TITLE.matcher(title);
		if (!m.find()) {
			return;
		}
		int tier = parseTier(m.group(1));
		if (tier < 1) {
			LOGGER.info("Unrecognized loot chest title: {}", escape(title));
			return; // unrecognized tier - not recorded
		}
		// Prefer the aimed block when it's fresh (under 2 s) and within 8
		// blocks; otherwise fall back to the player's position.
		long aimAge = lastAimedBlock == null ? -1 : System.currentTimeMillis() - lastAimedMs;
		class_2338 pos = client.field_1724.method_24515();
		// method_5649 is compared as a squared distance: 64 is 8 blocks to the block centre, hence
		// the +0.5 offsets.
		boolean aimUsable = lastAimedBlock != null && aimAge < 2000
				&& client.field_1724.method_5649(lastAimedBlock.method_10263() + 0.5,
						lastAimedBlock.method_10264() + 0.5, lastAimedBlock.method_10260() + 0.5) <= 64;
		if (aimUsable) {
			pos = lastAimedBlock;
		}
		LOGGER.info("Loot chest T{} logged at {} ({})", tier, pos.method_23854(),
				aimUsable ? "aim, " + aimAge + "ms old" : "player fallback, aim age " + aimAge + "ms");
		onChestOpened(client, pos, tier);
	}

	/**
	 * Tier = number of star glyphs before the first gray (§8) segment, capped at 4.
	 */
	private static int parseTier(String brackets) {
		// Joining a char and a String gives "§8". The star count stops at the first gray segment.
		int gray = brackets.indexOf('§' + "8");
		String colored = gray >= 0 ? brackets.substring(0, gray) : brackets;
		int stars = 0;
		for (int i = 0; i < colored.length(); i++) {
			char c = colored.charAt(i);
			if (c == '✫' || c == '✦' || c == '★' || c == '✯') {
				stars++;
			}
		}
		// With no stars this returns 0, which tick() rejects as unrecognized.
		return Math.min(4, stars);
	}

	/** ASCII-safe rendering for diagnostics. */
	private static String escape(String s) {
		StringBuilder out = new StringBuilder();
		s.codePoints().forEach(cp -> {
			if (cp >= 0x20 && cp <= 0x7E) {
				out.appendCodePoint(cp);
			} else {
				out.append(String.format("\\u{%X}", cp));
			}
		});
		return out.toString();
	}

	private void onChestOpened(class_310 client, class_2338 pos, int tier) {
		reloadIfWorldChanged();
		long now = System.currentTimeMillis();
		lastOpenedPos = pos;
		lastOpenedPosMs = now;
		// An entry within 4/4/5 blocks is the same chest: refresh it in place
		// (moving the marker when position or tier differ).
		boolean known = false;
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			if (Math.abs(e.x() - pos.method_10263()) <= 4 && Math.abs(e.z() - pos.method_10260()) <= 4
					&& Math.abs(e.y() - pos.method_10264()) <= 5) {
				boolean changed = e.x() != pos.method_10263() || e.y() != pos.method_10264()
						|| e.z() != pos.method_10260() || e.tier() != tier;
				// The entry is always replaced to refresh its open time. The POIs carry no time,
				// so they are rebuilt, and the version bumped, only when the position or tier
				// moved.
				entries.set(i, new Entry(pos.method_10263(), pos.method_10264(), pos.method_10260(), tier, now));
				if (changed) {
					rebuild();
				}
				known = true;
				break;
			}
		}
		if (!known) {
			// Drop nearby entries (within 10/8/10 blocks) whose cooldown has
			// expired before logging the new chest.
			int before = entries.size();
			// Only expired entries nearby are purged. Ones still cooling down are kept as separate
			// chests.
			entries.removeIf(old -> Math.abs(old.x() - pos.method_10263()) <= 10 && Math.abs(old.z() - pos.method_10260()) <= 10
					&& Math.abs(old.y() - pos.method_10264()) <= 8 && now - old.lastOpenedMs() >= COOLDOWN_MS);
			if (entries.size() < before) {
				LOGGER.info("Purged {} stale chest log(s) near {}", before - entries.size(), pos.method_23854());
			}
			entries.add(new Entry(pos.method_10263(), pos.method_10264(), pos.method_10260(), tier, now));
			rebuild();
			client.field_1724.method_7353(ChatBadge.message("Logged T" + tier + " loot chest", class_124.field_1080), false);
		}
		save();
		// Runs after rebuild() so the POI list already includes this chest.
		maybeChain(client, pos);
	}

	/** Wipe the whole atlas. */
	public void clearAll() {
		reloadIfWorldChanged();
		entries.clear();
		rebuild();
		save();
	}

	/** Delete the entry at the POI's position; true when it existed. */
	public boolean remove(Poi poi) {
		reloadIfWorldChanged();
		// Exact coordinates only; every entry at that position is removed.
		if (entries.removeIf(e -> e.x() == poi.x() && e.y() == poi.y() && e.z() == poi.z())) {
			rebuild();
			save();
			return true;
		}
		return false;
	}

	/** True when a chest POI is still on cooldown. */
	public boolean isOnCooldown(Poi poi) {
		return remainingCooldownMs(poi) > 0;
	}

	/**
	 * Explains why no chest of the given type could be tracked: none logged
	 * yet, or all on cooldown (with the time until the next one is ready).
	 */
	public String noReadyMessage(String typeKey) {
		reloadIfWorldChanged();
		long now = System.currentTimeMillis();
		// The tier is the last character of the key, as a digit: "chest_t3" gives 3.
		int requestedTier = typeKey.charAt(typeKey.length() - 1) - '0';
		int knownCount = 0;
		long nextReadyMs = Long.MAX_VALUE;
		for (Entry e : entries) {
			if (e.tier() != requestedTier) {
				continue;
			}
			knownCount++;
			long rem = COOLDOWN_MS - (now - e.lastOpenedMs());
			if (rem > 0) {
				nextReadyMs = Math.min(nextReadyMs, rem);
			}
		}
		if (knownCount == 0) {
			return "No T" + requestedTier + " chests logged yet - open some to build the atlas";
		}
		// Chests of this tier exist and none is cooling down.
		if (nextReadyMs == Long.MAX_VALUE) {
			return "No T" + requestedTier + " chest ready to track right now";
		}
		// Rounds up to whole minutes, minimum 1: 61,000 ms gives 2m, 1 ms gives 1m.
		long minutes = Math.max(1, (nextReadyMs + 59_999) / 60_000);
		return "All " + knownCount + " known T" + requestedTier + " chest" + (knownCount == 1 ? " is" : "s are")
				+ " on cooldown - next ready in ~" + minutes + "m";
	}

	/**
	 * True when {@code poi} lies within 10/8/10 blocks of the last opened
	 * chest and that open is less than a cooldown old.
	 */
	public boolean nearRecentOpen(Poi poi) {
		if (lastOpenedPos == null || System.currentTimeMillis() - lastOpenedPosMs >= COOLDOWN_MS) {
			return false;
		}
		return Math.abs(poi.x() - lastOpenedPos.method_10263()) <= 10
				&& Math.abs(poi.z() - lastOpenedPos.method_10260()) <= 10
				&& Math.abs(poi.y() - lastOpenedPos.method_10264()) <= 8;
	}

	public long remainingCooldownMs(Poi poi) {
		reloadIfWorldChanged();
		long now = System.currentTimeMillis();
		for (Entry e : entries) {
			if (e.x() == poi.x() && e.y() == poi.y() && e.z() == poi.z()) {
				return Math.max(0, COOLDOWN_MS - (now - e.lastOpenedMs()));
			}
		}
		// A position that was never logged counts as not on cooldown.
		return 0;
	}

	/**
	 * Chest chaining: after opening the tracked chest, track the nearest
	 * allowed chest that is more than 8 blocks away and not on cooldown. When
	 * every allowed chest is cooling down, schedule a resume for when the
	 * soonest one is ready.
	 */
	private void maybeChain(class_310 client, class_2338 openedPos) {
		WynnmapConfig.ChestChain mode = WynnmapConfig.get().chestChain;
		if (mode == WynnmapConfig.ChestChain.OFF || lastChestTarget == null) {
			return;
		}
		// Only chain from a track at most 15 minutes old whose chest lies
		// within 12 blocks (horizontally) of the opened one.
		if (System.currentTimeMillis() - lastChestTargetMs > 900_000L) {
			return;
		}
		{
			double dx = openedPos.method_10263() - lastChestTarget.x();
			double dz = openedPos.method_10260() - lastChestTarget.z();
			// 144 is 12 squared, compared against the squared horizontal distance.
			if (dx * dx + dz * dz > 144.0) {
				return;
			}
		}
		Poi next = null;
		double bestSq = Double.MAX_VALUE;
		// Falls back to the anchor's own tier when no user-driven track set a run tier.
		int initialTier = runInitialTier > 0 ? runInitialTier : tierOf(lastChestTarget);
		for (Poi c : pois) {
			if (!chainAllows(tierOf(c), initialTier, mode)) {
				continue;
			}
			double dx = c.x() - openedPos.method_10263();
			double dz = c.z() - openedPos.method_10260();
			double dSq = dx * dx + dz * dz;
			// 64 is 8 squared: anything within 8 blocks horizontally counts as the chest just
			// opened.
			if (dSq <= 64.0) {
				continue; // the chest just opened - not a "next" chest
			}
			if (!isOnCooldown(c) && dSq < bestSq) {
				bestSq = dSq;
				next = c;
			}
		}
		// Consume the anchor so a later open doesn't chain from it again.
		lastChestTarget = null;
		if (next != null) {
			// track() reports back through onTracked(), which makes this chest the next anchor, so
			// each chained open can chain again.
			chainTrack(next);
			client.field_1724.method_7353(ChatBadge.message(String.format(
					"Next chest: %s, %dm away", next.name(), (int) Math.sqrt(bestSq)), class_124.field_1080), false);
			return;
		}
		// Nothing ready: wait for the soonest cooldown to end (maybeResume).
		long soonest = Long.MAX_VALUE;
		for (Poi c : pois) {
			if (!chainAllows(tierOf(c), initialTier, mode)) {
				continue;
			}
			long rem = remainingCooldownMs(c);
			if (rem > 0) {
				soonest = Math.min(soonest, rem);
			}
		}
		// Stays at MAX_VALUE when no allowed chest exists at all, and then no resume is scheduled.
		if (soonest != Long.MAX_VALUE) {
			resumePending = true;
			resumeAtMs = System.currentTimeMillis() + soonest;
			resumeInitialTier = initialTier;
			client.field_1724.method_7353(ChatBadge.message(String.format(
					"All known chests on cooldown - chain resumes in ~%dm", soonest / 60_000 + 1), class_124.field_1080), false);
		}
	}

	private static int tierOf(Poi poi) {
		return poi.typeKey().charAt(poi.typeKey().length() - 1) - '0';
	}

	private static boolean chainAllows(int tier, int initialTier, WynnmapConfig.ChestChain mode) {
		return switch (mode) {
			case OFF -> false;
			case SAME_TIER -> tier == initialTier;
			case SAME_OR_HIGHER -> tier >= initialTier;
			case ANY_CHEST -> true;
		};
	}

	/**
	 * Once the cooldown pause ends, tracks the nearest allowed chest, unless
	 * something else has been tracked in the meantime.
	 */
	private void maybeResume(class_310 client) {
		// The flag is cleared before the tracked check, so a resume fires at most once per
		// schedule.
		if (!resumePending || System.currentTimeMillis() < resumeAtMs) {
			return;
		}
		resumePending = false;
		// Something was tracked while waiting, so the paused chain is abandoned.
		if (WynncraftPois.get().tracked() != null) {
			return;
		}
		WynnmapConfig.ChestChain mode = WynnmapConfig.get().chestChain;
		Poi next = null;
		double bestSq = Double.MAX_VALUE;
		// Distances here are measured from the player, not from an opened chest, and nothing
		// nearby is excluded.
		double px = client.field_1724.method_23317();
		double pz = client.field_1724.method_23321();
		for (Poi c : pois) {
			if (!chainAllows(tierOf(c), resumeInitialTier, mode) || isOnCooldown(c)) {
				continue;
			}
			double dx = c.x() - px;
			double dz = c.z() - pz;
			double dSq = dx * dx + dz * dz;
			if (dSq < bestSq) {
				bestSq = dSq;
				next = c;
			}
		}
		if (next != null) {
			chainTrack(next);
			client.field_1724.method_7353(ChatBadge.message(String.format(
					"Chest chain resumed: %s, %dm away", next.name(), (int) Math.sqrt(bestSq)), class_124.field_1080), false);
		}
	}

	private void chainTrack(Poi next) {
		// The flag must be up while onTracked() runs so the run tier is kept. The finally block
		// lowers it even if track() throws.
		chainTracking = true;
		try {
			WynncraftPois.get().track(next);
		} finally {
			chainTracking = false;
		}
	}

	private void rebuild() {
		List<Poi> next = new ArrayList<>(entries.size());
		for (Entry e : entries) {
			next.add(new Poi("T" + e.tier() + " Chest", "chest_t" + e.tier(),
					e.x(), e.y(), e.z(), true));
		}
		// Callers get an immutable snapshot that later changes never alter.
		pois = List.copyOf(next);
		version++;
	}

	/** Position and time of the last logged chest open. */
	private class_2338 lastOpenedPos;
	private long lastOpenedPosMs;

	private void reloadIfWorldChanged() {
		Path directory = MapManager.get().directory();
		Path file = directory == null
				? null : directory.resolve("chests.json");
		// Also equal when both are null: with no map directory the atlas stays empty and save()
		// does nothing.
		if (Objects.equals(file, loadedFrom)) {
			return;
		}
		loadedFrom = file;
		// Cleared so nearRecentOpen() never matches a position from the previous map.
		lastOpenedPos = null;
		entries = new ArrayList<>();
		if (file != null && Files.isRegularFile(file)) {
			try {
				List<Entry> loaded = GSON.fromJson(Files.readString(file),
						new TypeToken<List<Entry>>() {}.getType());
				// Gson returns null for an empty file.
				if (loaded != null) {
					entries = new ArrayList<>(loaded);
				}
			} catch (Exception e) {
				// On a read failure the atlas starts empty but stays bound to this file, so the
				// next save replaces its contents.
				LOGGER.warn("Failed to load chest atlas from {}", file, e);
			}
		}
		// Collapse near-duplicate entries left in the file.
		dedupe();
		rebuild();
	}

	/** Collapse entries within 4/4/5 blocks of each other, keeping the newest open. */
	private void dedupe() {
		// Walks backwards so removing index i never shifts an entry not yet visited. The survivor
		// takes the earlier slot j, and on equal open times the earlier entry is kept.
		for (int i = entries.size() - 1; i >= 0; i--) {
			Entry a = entries.get(i);
			for (int j = 0; j < i; j++) {
				Entry b = entries.get(j);
				if (Math.abs(a.x() - b.x()) <= 4 && Math.abs(a.z() - b.z()) <= 4 && Math.abs(a.y() - b.y()) <= 5) {
					if (a.lastOpenedMs() > b.lastOpenedMs()) {
						entries.set(j, a);
					}
					entries.remove(i);
					break;
				}
			}
		}
	}

	/** Writes a snapshot of the entries on the save thread. */
	private void save() {
		if (loadedFrom == null) {
			return;
		}
		Path file = loadedFrom;
		// The copy is taken on the calling thread, so later list changes cannot race with the JSON
		// encoding.
		List<Entry> snapshot = new ArrayList<>(entries);
		saveIo.execute(() -> {
			try {
				Files.createDirectories(file.getParent());
				SafeWrite.writeString(file, GSON.toJson(snapshot));
			} catch (Exception e) {
				LOGGER.warn("Failed to save chest atlas to {}", file, e);
			}
		});
	}
}
