package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.class_2248;
import net.minecraft.class_322;

/**
 * Stand-in for Fabric API's ColorProviderRegistry: keeps the colour provider registered for each
 * object. {@link #BLOCK} holds block colour providers (the game's own ones are registered in it
 * when {@code class_324.method_1689()} builds them).
 */
public final class ColorProviderRegistry<T, P> {
    public static final ColorProviderRegistry<class_2248, class_322> BLOCK = new ColorProviderRegistry<>();

    private final Map<T, P> providers = new IdentityHashMap<>();

    private ColorProviderRegistry() {
    }

    @SafeVarargs
    public final void register(P provider, T... objects) {
        for (T object : objects) {
            providers.put(object, provider);
        }
    }

    /** The provider registered for the object, or null. */
    public P get(T object) {
        return providers.get(object);
    }
}
