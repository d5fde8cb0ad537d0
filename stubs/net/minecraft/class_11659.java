package net.minecraft;

/**
 * Stand-in for Minecraft's OrderedRenderCommandQueue (intermediary class_11659): custom geometry
 * submitted to it is built at once, with a copy of the current pose, into the recording buffer
 * of its layer.
 */
public class class_11659 {
    private final class_4597.class_4598 consumers;

    public class_11659(class_4597.class_4598 consumers) {
        this.consumers = consumers;
    }

    /** submitCustom. */
    public void method_73483(class_4587 matrices, class_1921 layer, class_11660 custom) {
        custom.render(new class_4587.class_4665(matrices.method_23760()), consumers.method_73477(layer));
    }

    /** The buffers the submitted geometry went into. */
    public class_4597.class_4598 consumers() {
        return consumers;
    }

    /** Stand-in for OrderedRenderCommandQueue.Custom: geometry written for one pose. */
    @FunctionalInterface
    public interface class_11660 {
        void render(class_4587.class_4665 pose, class_4588 vertexConsumer);
    }
}
