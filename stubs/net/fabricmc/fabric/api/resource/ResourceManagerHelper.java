package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_4013;

/**
 * Stand-in for Fabric API's ResourceManagerHelper: one helper per resource type keeps the reload
 * listeners registered on it; {@link #reload} (called by the host when resources reload) runs
 * each synchronous listener in registration order.
 */
public final class ResourceManagerHelper {
    private static final Map<class_3264, ResourceManagerHelper> HELPERS = new EnumMap<>(class_3264.class);

    private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();

    private ResourceManagerHelper() {
    }

    public static synchronized ResourceManagerHelper get(class_3264 type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    public void registerReloadListener(IdentifiableResourceReloadListener listener) {
        for (IdentifiableResourceReloadListener existing : listeners) {
            if (existing.getFabricId().equals(listener.getFabricId())) {
                throw new IllegalStateException("Tried to register resource reload listener "
                        + listener.getFabricId() + " twice!");
            }
        }
        listeners.add(listener);
    }

    /** Runs every synchronous listener against the given resource manager, in order. */
    public void reload(class_3300 manager) {
        for (IdentifiableResourceReloadListener listener : new ArrayList<>(listeners)) {
            if (listener instanceof class_4013 sync) {
                sync.method_14491(manager);
            }
        }
    }
}
