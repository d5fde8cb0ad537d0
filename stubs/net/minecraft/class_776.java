package net.minecraft;

/** Stand-in for Minecraft's BlockRenderManager (intermediary class_776): holds the block models. */
public class class_776 {
    private final class_773 models;

    public class_776(class_773 models) {
        this.models = models;
    }

    /** A block render manager over the vanilla block models. */
    public class_776() {
        this(new class_773());
    }

    /** getModels. */
    public class_773 method_3351() {
        return models;
    }
}
