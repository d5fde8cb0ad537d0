package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;

/**
 * Stand-in for Minecraft's BlockColors (intermediary class_324): registers the colour providers
 * of the tinted vanilla blocks. The stand-in world is all plains, so grass, foliage and water
 * take the plains biome colours. {@link #method_1689} builds the vanilla set and, as the game's
 * Fabric colour registry exposes the vanilla providers, registers each in
 * {@code ColorProviderRegistry.BLOCK}.
 */
public class class_324 {
    /** Plains grass colour. */
    public static final int GRASS_COLOR = 0x91BD59;
    /** Plains foliage colour. */
    public static final int FOLIAGE_COLOR = 0x77AB2F;
    /** Plains (ordinary) water colour. */
    public static final int WATER_COLOR = 0x3F76E4;

    /** create: the vanilla block colours, also registered with Fabric's colour registry. */
    public static class_324 method_1689() {
        class_324 colors = new class_324();
        colors.method_1690((state, world, pos, tintIndex) -> GRASS_COLOR,
                class_2246.field_10219, class_2246.field_10479, class_2246.field_10214);
        colors.method_1690((state, world, pos, tintIndex) -> FOLIAGE_COLOR, class_2246.field_10503);
        colors.method_1690((state, world, pos, tintIndex) -> WATER_COLOR, class_2246.field_10382);
        return colors;
    }

    /** registerColorProvider(provider, blocks...). */
    public void method_1690(class_322 provider, class_2248... blocks) {
        ColorProviderRegistry.BLOCK.register(provider, blocks);
    }
}
