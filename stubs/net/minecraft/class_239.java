package net.minecraft;

/**
 * Stand-in for Minecraft's HitResult (intermediary class_239): what the crosshair points at,
 * with the hit position and the kind of hit.
 */
public abstract class class_239 {

    /** pos. */
    protected final class_243 field_1329;

    protected class_239(class_243 pos) {
        this.field_1329 = pos;
    }

    /** getType. */
    public abstract class_240 method_17783();

    /** Stand-in for HitResult.Type. */
    public enum class_240 {
        /** MISS. */
        field_1333,
        /** BLOCK. */
        field_1332,
        /** ENTITY. */
        field_1331
    }
}
