package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;

/**
 * Stand-in for Minecraft's MatrixStack (intermediary class_4587): a stack of org.joml position
 * and normal matrices; push copies the top, pop drops it, and translate/scale/rotate change the
 * top entry.
 */
public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.addLast(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    /** translate(float). */
    public void method_46416(float x, float y, float z) {
        method_23760().positionMatrix.translate(x, y, z);
    }

    /** scale. */
    public void method_22905(float x, float y, float z) {
        class_4665 entry = method_23760();
        entry.positionMatrix.scale(x, y, z);
        if (Math.abs(x) == Math.abs(y) && Math.abs(y) == Math.abs(z)) {
            if (x < 0.0F || y < 0.0F || z < 0.0F) {
                entry.normalMatrix.scale(Math.signum(x), Math.signum(y), Math.signum(z));
            }
            return;
        }
        entry.normalMatrix.scale(1.0F / x, 1.0F / y, 1.0F / z);
    }

    /** multiply(quaternion). */
    public void method_22907(Quaternionfc quaternion) {
        class_4665 entry = method_23760();
        entry.positionMatrix.rotate(quaternion);
        entry.normalMatrix.rotate(quaternion);
    }

    /** push. */
    public void method_22903() {
        stack.addLast(new class_4665(method_23760()));
    }

    /** pop. */
    public void method_22909() {
        if (stack.size() <= 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        stack.removeLast();
    }

    /** peek. */
    public class_4665 method_23760() {
        return stack.getLast();
    }

    /** Stand-in for MatrixStack.Entry: a position matrix and its normal matrix. */
    public static final class class_4665 {
        final Matrix4f positionMatrix;
        final Matrix3f normalMatrix;

        class_4665(Matrix4f positionMatrix, Matrix3f normalMatrix) {
            this.positionMatrix = positionMatrix;
            this.normalMatrix = normalMatrix;
        }

        /** A copy of another entry. */
        public class_4665(class_4665 other) {
            this(new Matrix4f(other.positionMatrix), new Matrix3f(other.normalMatrix));
        }

        /** getPositionMatrix. */
        public Matrix4f method_23761() {
            return positionMatrix;
        }
    }
}
