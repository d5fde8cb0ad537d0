package net.minecraft;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Minecraft's Window (intermediary class_1041): framebuffer size, GUI scale factor
 * (scaled size is the framebuffer size divided by it, rounded up) and the keys held down.
 */
public class class_1041 {
    private int framebufferWidth;
    private int framebufferHeight;
    private double scaleFactor;
    private final Set<Integer> keysDown = new HashSet<>();

    public class_1041(int framebufferWidth, int framebufferHeight, double scaleFactor) {
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        this.scaleFactor = scaleFactor;
    }

    /** getScaleFactor. */
    public double method_4495() {
        return scaleFactor;
    }

    /** getScaledWidth. */
    public int method_4486() {
        int scaled = (int) (framebufferWidth / scaleFactor);
        return framebufferWidth / scaleFactor > scaled ? scaled + 1 : scaled;
    }

    /** getScaledHeight. */
    public int method_4502() {
        int scaled = (int) (framebufferHeight / scaleFactor);
        return framebufferHeight / scaleFactor > scaled ? scaled + 1 : scaled;
    }

    /** Marks a GLFW key code as held or released (what InputUtil.isKeyPressed reads). */
    public void setKeyDown(int key, boolean down) {
        if (down) {
            keysDown.add(key);
        } else {
            keysDown.remove(key);
        }
    }

    /** Whether a GLFW key code is held. */
    public boolean isKeyDown(int key) {
        return keysDown.contains(key);
    }
}
