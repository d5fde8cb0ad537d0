package net.minecraft;

import org.joml.Quaternionf;

/**
 * Stand-in for Minecraft's Camera (intermediary class_4184): a position and a yaw/pitch, turned
 * into the camera rotation the way Minecraft does it (looking down -Z in camera space).
 */
public class class_4184 {
    private class_243 pos = new class_243(0.0, 0.0, 0.0);
    private final Quaternionf rotation = new Quaternionf();

    public class_4184() {
        method_19325(0.0F, 0.0F);
    }

    /** getCameraPos. */
    public class_243 method_71156() {
        return pos;
    }

    /** setPos. */
    public void method_19322(class_243 pos) {
        this.pos = pos;
    }

    /** getRotation. */
    public Quaternionf method_23767() {
        return rotation;
    }

    /** setRotation(yaw, pitch) in degrees. */
    public void method_19325(float yaw, float pitch) {
        rotation.rotationYXZ((float) Math.PI - yaw * ((float) Math.PI / 180.0F),
                -pitch * ((float) Math.PI / 180.0F), 0.0F);
    }
}
