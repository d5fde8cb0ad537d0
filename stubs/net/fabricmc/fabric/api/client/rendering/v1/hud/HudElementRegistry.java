package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Stand-in for Fabric API's HudElementRegistry: keeps the HUD layers in draw order, starting
 * from the vanilla layers (which draw nothing here) in their order, with elements added last or
 * after a given id. The host draws them all each frame with {@link #renderAll}.
 */
public final class HudElementRegistry {

    /** A registered layer. */
    public record Entry(class_2960 id, HudElement element, boolean vanilla) {
    }

    private static final List<Entry> ENTRIES = new ArrayList<>();

    static {
        for (class_2960 id : VanillaHudElements.ORDER) {
            ENTRIES.add(new Entry(id, (context, tickCounter) -> { }, true));
        }
    }

    private HudElementRegistry() {
    }

    public static void addLast(class_2960 id, HudElement element) {
        checkNew(id);
        ENTRIES.add(new Entry(id, element, false));
    }

    public static void attachElementAfter(class_2960 afterThis, class_2960 id, HudElement element) {
        checkNew(id);
        ENTRIES.add(indexOf(afterThis) + 1, new Entry(id, element, false));
    }

    private static int indexOf(class_2960 id) {
        for (int i = 0; i < ENTRIES.size(); i++) {
            if (ENTRIES.get(i).id().equals(id)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No HUD element with id " + id);
    }

    private static void checkNew(class_2960 id) {
        for (Entry entry : ENTRIES) {
            if (entry.id().equals(id)) {
                throw new IllegalArgumentException("HUD element already registered: " + id);
            }
        }
    }

    /** Draws every layer in order. */
    public static void renderAll(class_332 context, class_9779 tickCounter) {
        for (Entry entry : List.copyOf(ENTRIES)) {
            entry.element().render(context, tickCounter);
        }
    }
}
