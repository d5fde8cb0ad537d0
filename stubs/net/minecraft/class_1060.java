package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Stand-in for Minecraft's TextureManager (intermediary class_1060): keeps the textures
 * registered under their ids. Asking for an id that was never registered loads the PNG of that
 * id from the resource manager (as the game's resource textures do) and keeps it.
 */
public class class_1060 implements AutoCloseable {
    private final class_3300 resourceManager;
    private final Map<class_2960, class_1044> textures = new LinkedHashMap<>();

    public class_1060(class_3300 resourceManager) {
        this.resourceManager = resourceManager;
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

    /**
     * getTexture(id): the registered texture, else the id's PNG read from the resources and
     * registered; null when there is neither.
     */
    public class_1044 method_4619(class_2960 id) {
        class_1044 texture = textures.get(id);
        if (texture != null || resourceManager == null) {
            return texture;
        }
        Optional<class_3298> resource = resourceManager.method_14486(id);
        if (resource.isEmpty()) {
            return null;
        }
        try (InputStream in = resource.get().method_14482()) {
            class_1043 loaded = new class_1043(id::toString, class_1011.method_4309(in));
            loaded.method_4524();
            textures.put(id, loaded);
            return loaded;
        } catch (IOException e) {
            return null;
        }
    }

    /** The registered textures by id, in registration order (read-only view). */
    public Map<class_2960, class_1044> getTextures() {
        return Collections.unmodifiableMap(textures);
    }

    @Override
    public void close() {
        textures.values().forEach(class_1044::close);
        textures.clear();
    }
}
