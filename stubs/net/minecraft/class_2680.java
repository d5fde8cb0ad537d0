package net.minecraft;

/**
 * Stand-in for Minecraft's BlockState (intermediary class_2680): a state of a block, answering
 * for its block's render type, fluid, map colour and tags.
 */
public final class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    /** getBlock. */
    public class_2248 method_26204() {
        return block;
    }

    /** getFluidState. */
    public class_3610 method_26227() {
        return block.fluidState();
    }

    /** isAir. */
    public boolean method_26215() {
        return block.isAir();
    }

    /** getRenderType. */
    public class_2464 method_26217() {
        return block.renderType();
    }

    /** isIn(tag). */
    public boolean method_26164(class_6862<class_2248> tag) {
        return block.isIn(tag);
    }

    /** getMapColor(world, pos). */
    public class_3620 method_26205(class_1922 world, class_2338 pos) {
        return block.method_26403();
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
