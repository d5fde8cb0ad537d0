package net.minecraft;

import com.mojang.blaze3d.textures.FilterMode;

/**
 * Stand-in for Minecraft's GpuSampler (intermediary class_12137): the filtering a texture is
 * sampled with.
 */
public class class_12137 {
    private final FilterMode minFilter;
    private final FilterMode magFilter;

    public class_12137(FilterMode minFilter, FilterMode magFilter) {
        this.minFilter = minFilter;
        this.magFilter = magFilter;
    }

    @Override
    public String toString() {
        return "Sampler[" + minFilter + "/" + magFilter + "]";
    }
}
