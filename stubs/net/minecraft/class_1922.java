package net.minecraft;

/** Stand-in for Minecraft's BlockView (intermediary class_1922): something blocks can be read from. */
public interface class_1922 {
    /** getBlockState(pos). */
    class_2680 method_8320(class_2338 pos);

    /** getFluidState(pos). */
    default class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }
}
