package net.minecraft;

/** Stand-in for Minecraft's BlockRenderType (intermediary class_2464): how a block is drawn. */
public enum class_2464 {
    /** INVISIBLE: nothing drawn from a model (air, fluids drawn by their fluid renderer). */
    field_11455,
    /** MODEL: drawn from its block model. */
    field_11458
}
