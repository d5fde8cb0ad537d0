/*
 * Unlike Minecraft's BufferBuilder, which packs vertices into native memory in its vertex format,
 * this stub keeps each vertex as an object and records every attribute whatever the format.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's BufferBuilder (intermediary class_287): a vertex consumer that keeps
 * every vertex written to it (position, ARGB colour, texture coordinates, packed light).
 */
public class class_287 implements class_4588 {

    /** One recorded vertex. */
    public static final class Vertex {
        public final float x;
        public final float y;
        public final float z;
        public int color = 0xFFFFFFFF;
        public float u;
        public float v;
        public int light;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public String toString() {
            return String.format(java.util.Locale.ROOT, "(%.3f, %.3f, %.3f) #%08X uv(%.3f, %.3f) light %X",
                    x, y, z, color, u, v, light);
        }
    }

    private final List<Vertex> vertices = new ArrayList<>();

    private Vertex current() {
        if (vertices.isEmpty()) {
            throw new IllegalStateException("Not building a vertex");
        }
        return vertices.get(vertices.size() - 1);
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        vertices.add(new Vertex(x, y, z));
        return this;
    }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        current().color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        Vertex vertex = current();
        vertex.u = u;
        vertex.v = v;
        return this;
    }

    @Override
    public class_4588 method_60803(int light) {
        current().light = light;
        return this;
    }
}
