package net.fabricmc.fabric.api.client.render.fluid.v1;

import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3610;

/**
 * Stand-in for Fabric API's SimpleFluidRenderHandler: a fluid drawn with three block-atlas
 * textures (still, flowing, overlay) and one tint.
 */
public class SimpleFluidRenderHandler implements FluidRenderHandler {
    public static final class_2960 WATER_STILL = class_2960.method_60656("block/water_still");
    public static final class_2960 WATER_FLOWING = class_2960.method_60656("block/water_flow");
    public static final class_2960 WATER_OVERLAY = class_2960.method_60656("block/water_overlay");

    protected final class_2960 stillTexture;
    protected final class_2960 flowingTexture;
    protected final class_2960 overlayTexture;
    protected final int tint;

    public SimpleFluidRenderHandler(class_2960 stillTexture, class_2960 flowingTexture,
            class_2960 overlayTexture, int tint) {
        this.stillTexture = stillTexture;
        this.flowingTexture = flowingTexture;
        this.overlayTexture = overlayTexture;
        this.tint = tint;
    }

    /** A water-textured fluid of the given colour. */
    public static SimpleFluidRenderHandler coloredWater(int tint) {
        return new SimpleFluidRenderHandler(WATER_STILL, WATER_FLOWING, WATER_OVERLAY, tint);
    }

    @Override
    public class_1058[] getFluidSprites(class_1920 view, class_2338 pos, class_3610 state) {
        // Each call looks the sprites up in the block atlas and returns a new array, while
        // Fabric's handler resolves them once, when textures reload, and returns that stored
        // array.
        class_1059 atlas = class_1059.BLOCK_ATLAS;
        if (overlayTexture == null) {
            return new class_1058[] {atlas.method_4608(stillTexture), atlas.method_4608(flowingTexture)};
        }
        return new class_1058[] {atlas.method_4608(stillTexture), atlas.method_4608(flowingTexture),
                atlas.method_4608(overlayTexture)};
    }

    @Override
    public int getFluidColor(class_1920 view, class_2338 pos, class_3610 state) {
        return tint;
    }
}
