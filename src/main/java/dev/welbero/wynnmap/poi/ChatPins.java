package dev.welbero.wynnmap.poi;

import dev.welbero.wynnmap.util.ChatBadge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_310;

/**
 * Short-lived map markers created from chat coordinates and the {@code /wynnmappin <x> <z>} command.
 * Entirely client-side and never persisted. They expire on their own (TTL) or when you walk
 * onto them (within 8 blocks horizontally; vertical distance is ignored).
 */
public final class ChatPins {
    public static final String VIEW_COMMAND = "wynnmapview";

    /**
     * 15 minutes is 900000 ms.
     */
    private static final long TTL_MS = 15 * 60 * 1000;
    private static final int MAX_PINS = 8;
    /** ARGB color of chat pins. */
    public static final int COLOR = 0xFF4DD0E1;

    /** y is only meaningful when {@code hasY}. */
    public record Pin(int x, int y, int z, boolean hasY, String label, long createdMs) {
        public Poi toPoi() {
            return new Poi(label, "chat_pin", x, y, z, hasY);
        }
    }

    private static final List<Pin> PINS = new ArrayList<>();

    private ChatPins() {}

    public static List<Pin> pins() {
        long now = System.currentTimeMillis();
        // Expired pins are pruned on every read. The returned list is PINS itself, so changes made
        // by callers affect the stored pins.
        PINS.removeIf(pin -> now - pin.createdMs() > TTL_MS);
        return PINS;
    }

    public static void remove(Pin pin) {
        PINS.remove(pin);
    }

    public static void clear() {
        PINS.clear();
    }

    /** Adds a pin without announcing it in chat. */
    public static void addManual(int x, int z) {
        while (PINS.size() >= MAX_PINS) PINS.remove(0);
        // Unlike pinFromCommand, this does not check for an existing pin at the same x,z. The
        // oldest pins, at index 0, are evicted first to stay within 8.
        PINS.add(new Pin(x, 0, z, false, x + ", " + z, System.currentTimeMillis()));
    }

    /** Removes pins the player has walked onto (within 8 horizontal blocks). */
    public static void tick(class_310 client) {
        if (client.field_1724 == null || PINS.isEmpty()) return;
        double px = client.field_1724.method_23317();
        double pz = client.field_1724.method_23321();
        PINS.removeIf(pin -> {
            // Distance is measured to the block centre: a pin at 100, 200 and a player at 106, 205
            // give 5.5² + 4.5² = 50.5 ≤ 64, so the pin is removed.
            double dx = pin.x() + 0.5 - px;
            double dz = pin.z() + 0.5 - pz;
            return dx * dx + dz * dz <= 8.0 * 8.0;
        });
    }

    public static void pinFromCommand(int x, int z, boolean hasY, int y) {
        class_310 client = class_310.method_1551();
        long now = System.currentTimeMillis();
        // A repeat of the same x,z is an update, not a duplicate: it replaces the marker
        // (bumping its TTL) and moves it to the newest slot, keeping its original label.
        for (Pin existing : pins()) {
            if (existing.x() == x && existing.z() == z) {
                PINS.remove(existing);
                PINS.add(new Pin(x, y, z, hasY, existing.label(), now));
                // The break is required: PINS was just modified while iterating the same list that
                // pins() returned.
                break;
            }
        }
        // After a replacement this is false, so only a new position is added, with the oldest pins
        // evicted first.
        if (PINS.stream().noneMatch(p -> p.x() == x && p.z() == z)) {
            while (PINS.size() >= MAX_PINS) PINS.remove(0);
            PINS.add(new Pin(x, y, z, hasY, x + ", " + z, now));
        }
        // Without a player the pin is still stored; only the chat confirmation is skipped.
        if (client != null && client.field_1724 != null) {
            client.field_1724.method_7353(ChatBadge.badge()
                    .method_10852(class_2561.method_43470(" Pinned " + x + ", " + z + "  ")
                            .method_27692(class_124.field_1075))
                    .method_10852(viewOnMapLink(x, z)), false);
        }
    }

    public static class_2561 viewOnMapLink(int x, int z) {
        return class_2561.method_43470("[View on map]").method_27694(s -> s.method_36139(0x4DD0E1)
                .method_30938(true)
                .method_10958(new class_2558.class_10609("/" + VIEW_COMMAND + " " + x + " " + z))
                .method_10949(new class_2568.class_10613(
                        class_2561.method_43470("Open the world map at " + x + ", " + z))));
    }
}
