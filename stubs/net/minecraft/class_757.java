package net.minecraft;

/**
 * Stand-in for Minecraft's GameRenderer (intermediary class_757): holds the camera and the
 * first-person held item renderer.
 */
public class class_757 {
    private final class_4184 camera;
    private final class_759 heldItemRenderer;

    public class_757() {
        this(new class_4184(), new class_759());
    }

    public class_757(class_4184 camera, class_759 heldItemRenderer) {
        this.camera = camera;
        this.heldItemRenderer = heldItemRenderer;
    }

    /** getCamera. */
    public class_4184 method_19418() {
        return camera;
    }

    /** The first-person held item renderer. */
    public class_759 heldItemRenderer() {
        return heldItemRenderer;
    }
}
