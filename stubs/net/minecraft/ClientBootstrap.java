package net.minecraft;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandlerRegistry;
import net.fabricmc.fabric.api.client.render.fluid.v1.SimpleFluidRenderHandler;

/**
 * Stand-in for the registrations the game (with Fabric API) makes at client start: the vanilla
 * block colour providers ({@code class_324.method_1689()}, which registers them in
 * {@code ColorProviderRegistry.BLOCK}) and the vanilla water render handler in
 * {@code FluidRenderHandlerRegistry.INSTANCE}. The host calls {@link #bootstrap()} once at start;
 * later calls do nothing.
 */
public final class ClientBootstrap {
    private static class_324 blockColors;

    private ClientBootstrap() {
    }

    public static synchronized void bootstrap() {
        if (blockColors != null) {
            return;
        }
        blockColors = class_324.method_1689();
        FluidRenderHandlerRegistry.INSTANCE.register(class_3612.field_15910, class_3612.field_15909,
                SimpleFluidRenderHandler.coloredWater(class_324.WATER_COLOR));
    }
}
