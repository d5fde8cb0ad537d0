package net.minecraft;

/**
 * Stand-in for Minecraft's AbstractTexture (intermediary class_1044): a texture registered with
 * the texture manager, carrying the sampler it is drawn with.
 */
public abstract class class_1044 implements AutoCloseable {
    /** sampler: how the texture is sampled (nearest-neighbour unless a subclass sets another). */
    protected class_12137 field_63613 = com.mojang.blaze3d.systems.RenderSystem.getSamplerCache()
            .method_75294(com.mojang.blaze3d.textures.FilterMode.NEAREST);

    @Override
    public void close() {
    }
}
