package net.minecraft;

import org.joml.Matrix4fc;
import org.joml.Vector3f;

/**
 * Stand-in for Minecraft's VertexConsumer (intermediary class_4588): takes vertices one at a
 * time, each started by a position and followed by its colour, texture coordinates and light.
 */
public interface class_4588 {

    /** vertex(x, y, z): starts a vertex. */
    class_4588 method_22912(float x, float y, float z);

    /** color(r, g, b, a). */
    class_4588 method_1336(int red, int green, int blue, int alpha);

    /** texture(u, v). */
    class_4588 method_22913(float u, float v);

    /** light(packed). */
    class_4588 method_60803(int light);

    /** color(argb). */
    default class_4588 method_39415(int argb) {
        return method_1336((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >>> 24) & 0xFF);
    }

    /** vertex(matrix, x, y, z): the position transformed by the matrix. */
    default class_4588 method_22918(Matrix4fc matrix, float x, float y, float z) {
        Vector3f v = matrix.transformPosition(x, y, z, new Vector3f());
        return method_22912(v.x, v.y, v.z);
    }

    /** vertex(matrixEntry, x, y, z). */
    default class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
        return method_22918(entry.method_23761(), x, y, z);
    }
}
