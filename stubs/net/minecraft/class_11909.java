package net.minecraft;

/**
 * Stand-in for Minecraft's Click (intermediary class_11909): a mouse position in scaled screen
 * pixels together with the button that was pressed, released or dragged.
 */
public record class_11909(double comp_4798, double comp_4799, class_11910 comp_4800) {

    /** A click of the given button without modifiers. */
    public class_11909(double x, double y, int button) {
        this(x, y, new class_11910(button, 0));
    }

    /** button. */
    public int method_74245() {
        return comp_4800.comp_4801();
    }

    public boolean hasShift() {
        return (comp_4800.comp_4797() & 1) != 0;
    }
}
