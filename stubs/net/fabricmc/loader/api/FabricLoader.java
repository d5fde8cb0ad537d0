package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in for Fabric Loader's FabricLoader. The game directory comes from the system property
 * {@code fabric.gameDir} (default {@code run}), the config directory from {@code fabric.configDir}
 * (default {@code <gameDir>/config}); {@link #isModLoaded} answers from the comma-separated
 * property {@code wynnmap.mods} listing the other mods present (e.g. {@code wynntils}).
 * Properties are read on each call, so a host may set them before the mod starts.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Paths.get(System.getProperty("fabric.gameDir", "run")).toAbsolutePath().normalize();
    }

    public Path getConfigDir() {
        String configDir = System.getProperty("fabric.configDir");
        return configDir != null ? Paths.get(configDir).toAbsolutePath().normalize() : getGameDir().resolve("config");
    }

    public boolean isModLoaded(String id) {
        return loadedMods().contains(id);
    }

    private static Set<String> loadedMods() {
        return Arrays.stream(System.getProperty("wynnmap.mods", "").split(","))
                .map(s -> s.trim().toLowerCase(Locale.ROOT))
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toSet());
    }
}
