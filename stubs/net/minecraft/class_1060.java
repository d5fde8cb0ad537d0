package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's TextureManager (intermediary class_1060): keeps the textures
 * registered under their ids.
 */
public class class_1060 implements AutoCloseable {
    private final Map<class_2960, class_1044> textures = new LinkedHashMap<>();

    public class_1060(class_3300 resourceManager) {
    }

    /** registerTexture(id, texture): keeps it, closing any texture it replaces. */
    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = textures.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    /** destroyTexture(id): removes and closes the texture. */
    public void method_4615(class_2960 id) {
        class_1044 old = textures.remove(id);
        if (old != null) {
            old.close();
        }
    }

    @Override
    public void close() {
        textures.values().forEach(class_1044::close);
        textures.clear();
    }
}
