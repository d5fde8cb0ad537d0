/*
 * Each invoker runs every registered listener in registration order, with the same client, screen
 * and scaled size.
 */
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Stand-in for Fabric API's ScreenEvents: BEFORE_INIT and AFTER_INIT, fired by the screen's
 * init(client, width, height) (and resize) around building its widgets.
 */
public final class ScreenEvents {
    public static final Event<BeforeInit> BEFORE_INIT = new Event<>(listeners -> (client, screen, w, h) -> {
        for (BeforeInit listener : listeners) {
            listener.beforeInit(client, screen, w, h);
        }
    });

    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, w, h) -> {
        for (AfterInit listener : listeners) {
            listener.afterInit(client, screen, w, h);
        }
    });

    private ScreenEvents() {
    }

    @FunctionalInterface
    public interface BeforeInit {
        void beforeInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }
}
