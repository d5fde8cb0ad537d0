package com.mojang.blaze3d.systems;

import net.minecraft.class_12136;

/** Stand-in for Blaze3D's RenderSystem: only the sampler cache the mod asks for. */
public final class RenderSystem {
    private static final class_12136 SAMPLER_CACHE = new class_12136();

    private RenderSystem() {
    }

    /** getSamplerCache: the process-wide sampler cache. */
    public static class_12136 getSamplerCache() {
        return SAMPLER_CACHE;
    }
}
