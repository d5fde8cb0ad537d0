package com.mojang.blaze3d.textures;

/** Stand-in for Blaze3D's FilterMode: how a texture is sampled between texels. */
public enum FilterMode {
    NEAREST,
    LINEAR
}
