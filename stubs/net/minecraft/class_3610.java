package net.minecraft;

/** Stand-in for Minecraft's FluidState (intermediary class_3610): the fluid held in a block. */
public final class class_3610 {
    private final class_3611 fluid;
    private final boolean empty;

    class_3610(class_3611 fluid, boolean empty) {
        this.fluid = fluid;
        this.empty = empty;
    }

    /** isEmpty: no fluid. */
    public boolean method_15769() {
        return empty;
    }

    /** getFluid. */
    public class_3611 method_15772() {
        return fluid;
    }

    @Override
    public String toString() {
        return "FluidState{" + fluid + "}";
    }
}
