package net.minecraft;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for Minecraft's Entity (intermediary class_1297): an id, a position with the position
 * at the start of the current tick (for interpolation), a yaw and an invisible flag.
 */
public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final int id = NEXT_ID.incrementAndGet();
    private double x;
    private double y;
    private double z;
    private double lastX;
    private double lastY;
    private double lastZ;
    private float yaw;
    private boolean invisible;

    /** getId */
    public int method_5628() {
        return id;
    }

    /** getX */
    public double method_23317() {
        return x;
    }

    /** getY */
    public double method_23318() {
        return y;
    }

    /** getZ */
    public double method_23321() {
        return z;
    }

    /** setPosition: moves the entity (the tick-start position stays for interpolation). */
    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Host: a new tick starts here, so interpolation begins from the current position. */
    public void resetLastPosition() {
        lastX = x;
        lastY = y;
        lastZ = z;
    }

    /** getBlockPos: the block the entity stands in (coordinates floored). */
    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** getChunkPos: the chunk column holding the entity. */
    public class_1923 method_31476() {
        return new class_1923(((int) Math.floor(x)) >> 4, ((int) Math.floor(z)) >> 4);
    }

    /** getLerpedPos: the position between the tick start and now, at {@code tickDelta}. */
    public class_243 method_30950(float tickDelta) {
        return new class_243(lastX + (x - lastX) * tickDelta, lastY + (y - lastY) * tickDelta,
                lastZ + (z - lastZ) * tickDelta);
    }

    /** squaredDistanceTo */
    public double method_5649(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** getYaw (degrees) */
    public float method_36454() {
        return yaw;
    }

    /** setYaw (degrees) */
    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    /** isInvisible */
    public boolean method_5767() {
        return invisible;
    }
}
