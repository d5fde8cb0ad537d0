package net.minecraft;

/**
 * Stand-in for Minecraft's RenderLayers (intermediary class_12249): factories for the textured
 * layers the mod draws world quads into.
 */
public final class class_12249 {
    private class_12249() {
    }

    /** text(Identifier): textured quads. */
    public static class_1921 method_76022(class_2960 texture) {
        return new class_1921("text", texture);
    }

    /** textSeeThrough(Identifier): textured quads drawn through walls. */
    public static class_1921 method_76028(class_2960 texture) {
        return new class_1921("text_see_through", texture);
    }
}
