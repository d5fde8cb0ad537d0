package net.minecraft;

/** Stand-in for Minecraft's LivingEntity (intermediary class_1309): an entity with health and a main arm. */
public class class_1309 extends class_1297 {
    private float health = 20.0F;

    /** getHealth */
    public float method_6032() {
        return health;
    }

    /** setHealth: clamped to 0..max health (20). */
    public void method_6033(float health) {
        this.health = Math.max(0.0F, Math.min(health, 20.0F));
    }

    /** isDead: no health left. */
    public boolean method_29504() {
        return health <= 0.0F;
    }

    /** getMainArm */
    public class_1306 method_6068() {
        return class_1306.field_6183;
    }
}
