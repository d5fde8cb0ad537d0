package net.minecraft;

import java.net.URL;
import java.util.Optional;

/**
 * Stand-in for the game's resource manager over its default packs: a resource id
 * {@code namespace:path} is the class-path file {@code assets/<namespace>/<path>} (the mod jar and
 * the game jar are both on the class path, as their packs are in the game).
 */
public class ClassPathResourceManager implements class_3300 {
    private final ClassLoader loader;

    public ClassPathResourceManager() {
        this(ClassPathResourceManager.class.getClassLoader());
    }

    public ClassPathResourceManager(ClassLoader loader) {
        this.loader = loader;
    }

    @Override
    public Optional<class_3298> method_14486(class_2960 id) {
        String path = "assets/" + id.method_12836() + "/" + id.method_12832();
        URL url = loader.getResource(path);
        if (url == null) {
            return Optional.empty();
        }
        return Optional.of(new class_3298(id.method_12836(), url::openStream));
    }
}
