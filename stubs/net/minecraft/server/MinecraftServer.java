package net.minecraft.server;

import java.nio.file.Path;
import net.minecraft.class_5218;
import net.minecraft.class_5219;

/**
 * Stand-in for Minecraft's MinecraftServer (the integrated server of a singleplayer game): knows
 * the folder of the world save it runs and the save's level name.
 */
public class MinecraftServer {
    private final Path worldDirectory;
    private final String levelName;

    public MinecraftServer(Path worldDirectory, String levelName) {
        this.worldDirectory = worldDirectory;
        this.levelName = levelName;
    }

    /** getSavePath(path): the path inside the world's save folder. */
    public Path method_27050(class_5218 path) {
        return worldDirectory.resolve(path.method_27423());
    }

    /** getSaveProperties. */
    public class_5219 method_27728() {
        return () -> levelName;
    }
}
