package net.minecraft;

/**
 * Stand-in for Minecraft's BlockHitResult (intermediary class_3965): a hit on a block face.
 */
public class class_3965 extends class_239 {

    private final class_2338 blockPos;
    private final boolean missed;

    /**
     * This stub drops side and insideBlock, which Minecraft's BlockHitResult keeps.
     */
    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) {
        this(false, pos, blockPos);
    }

    private class_3965(boolean missed, class_243 pos, class_2338 blockPos) {
        super(pos);
        this.missed = missed;
        this.blockPos = blockPos;
    }

    /** getBlockPos. */
    public class_2338 method_17777() {
        return blockPos;
    }

    @Override
    public class_240 method_17783() {
        return missed ? class_240.field_1333 : class_240.field_1332;
    }
}
