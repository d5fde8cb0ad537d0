package net.minecraft;

/** Stand-in for Minecraft's GameOptions (intermediary class_315): the options the mod reads, at the game's defaults. */
public class class_315 {
    /** hudHidden (F1) */
    public boolean field_1842;

    private final class_7172<Integer> viewDistance = new class_7172<>("options.renderDistance", 12);
    private final class_7172<Integer> fov = new class_7172<>("options.fov", 70);

    /** getViewDistance (chunks) */
    public class_7172<Integer> method_42503() {
        return viewDistance;
    }

    /** getFov (degrees) */
    public class_7172<Integer> method_41808() {
        return fov;
    }
}
