package net.minecraft;

/**
 * Stand-in for Minecraft's BakedQuad (intermediary class_777): one face of a baked model with the
 * sprite it shows and its tint index (-1 when untinted). Vertex data is carried but nothing in the
 * stand-in draws it.
 */
public record class_777(int[] comp_3721, int comp_3722, class_2350 comp_3723, class_1058 comp_3724,
        boolean comp_3725, int comp_3726) {
}
