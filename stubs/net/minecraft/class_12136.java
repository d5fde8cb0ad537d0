package net.minecraft;

import com.mojang.blaze3d.textures.FilterMode;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's SamplerCache (intermediary class_12136): hands out one shared sampler
 * per filter mode.
 */
public class class_12136 {
    private final Map<FilterMode, class_12137> clampToEdge = new EnumMap<>(FilterMode.class);

    /** get(filterMode): the clamp-to-edge sampler for a filter mode, the same object each call. */
    public synchronized class_12137 method_75294(FilterMode filterMode) {
        return clampToEdge.computeIfAbsent(filterMode, mode -> new class_12137(mode, mode));
    }
}
