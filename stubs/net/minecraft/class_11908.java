package net.minecraft;

/**
 * Stand-in for Minecraft's KeyInput (intermediary class_11908): a key press with its GLFW key
 * code, scan code and modifier bits (1 shift, 2 control, 4 alt).
 */
public record class_11908(int comp_4795, int comp_4796, int comp_4797) {

    public boolean hasShift() {
        return (comp_4797 & 1) != 0;
    }

    public boolean hasCtrl() {
        return (comp_4797 & 2) != 0;
    }

    public boolean hasAlt() {
        return (comp_4797 & 4) != 0;
    }

    /** Escape (GLFW 256). */
    public boolean isEscape() {
        return comp_4795 == 256;
    }
}
