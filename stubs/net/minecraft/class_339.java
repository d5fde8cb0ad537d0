/*
 * Click, release, drag, hover and focus handling follow ClickableWidget; rendering and the default
 * narration do less than Minecraft's, as noted where they differ.
 */
package net.minecraft;

/**
 * Stand-in for Minecraft's ClickableWidget (intermediary class_339): a rectangle with a message
 * that is drawn while visible, takes left clicks (playing the click sound) while visible and
 * active, and can hold focus.
 */
public abstract class class_339 implements class_4068, class_364, class_6379 {
    /** width. */
    protected int field_22758;
    /** height. */
    protected int field_22759;
    private int x;
    private int y;
    private class_2561 message;
    /** hovered (as of the last render). */
    protected boolean field_22762;
    /** active. */
    public boolean field_22763 = true;
    /** visible. */
    public boolean field_22764 = true;
    private boolean focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    /** render: skipped while invisible; works out hover (inside the scissor) and draws the widget. */
    @Override
    public final void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        if (!field_22764) {
            return;
        }
        field_22762 = context.scissorContains(mouseX, mouseY) && isInBounds(mouseX, mouseY);
        // Minecraft renders the widget's tooltip after this call; this stub has no tooltip and
        // draws nothing more.
        method_48579(context, mouseX, mouseY, deltaTicks);
    }

    /** renderWidget. */
    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks);

    /** onClick. */
    public void method_25348(class_11909 click, boolean doubled) {
    }

    /** onRelease. */
    public void method_25357(class_11909 click) {
    }

    /** onDrag. */
    protected void method_25349(class_11909 click, double offsetX, double offsetY) {
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (!isInteractable()) {
            return false;
        }
        if (method_25351(click.comp_4800()) && method_25405(click.comp_4798(), click.comp_4799())) {
            method_25354(class_310.method_1551().method_1483());
            method_25348(click, doubled);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (method_25351(click.comp_4800())) {
            method_25357(click);
            return true;
        }
        return false;
    }

    /** isValidClickButton: the left button. */
    protected boolean method_25351(class_11910 input) {
        return input.comp_4801() == 0;
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (method_25351(click.comp_4800())) {
            method_25349(click, offsetX, offsetY);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return isInteractable() && isInBounds(mouseX, mouseY);
    }

    private boolean isInBounds(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + method_25368() && mouseY < y + method_25364();
    }

    /** Visible and active. */
    public boolean isInteractable() {
        return field_22764 && field_22763;
    }

    /** playDownSound: the button click. */
    public void method_25354(class_1144 soundManager) {
        soundManager.method_4873(class_1109.method_4757(class_3417.field_15015, 1.0F, 0.25F));
    }

    /** getWidth. */
    public int method_25368() {
        return field_22758;
    }

    /** getHeight. */
    public int method_25364() {
        return field_22759;
    }

    /** setMessage. */
    public void method_25355(class_2561 message) {
        this.message = message;
    }

    /** getMessage. */
    public class_2561 method_25369() {
        return message;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    /** isHovered. */
    public boolean method_49606() {
        return field_22762;
    }

    /** isSelected: hovered or focused. */
    public boolean method_25367() {
        return method_49606() || method_25370();
    }

    /** appendClickableNarrations. */
    protected abstract void method_47399(class_6382 builder);

    /** appendDefaultNarrations. */
    protected void method_37021(class_6382 builder) {
        // The title here is the bare message, where Minecraft narrates it wrapped in the
        // gui.narrate.button translation.
        builder.method_37034(class_6381.TITLE, message);
        if (field_22763) {
            builder.method_37034(class_6381.USAGE, class_2561.method_43471(method_25370()
                    ? "narration.button.usage.focused" : "narration.button.usage.hovered"));
        }
    }

    /** getX. */
    public int method_46426() {
        return x;
    }

    /** getY. */
    public int method_46427() {
        return y;
    }

    /** setX. */
    public void method_46421(int x) {
        this.x = x;
    }

    /** setY. */
    public void method_46419(int y) {
        this.y = y;
    }

    /** setPosition. */
    public void method_48229(int x, int y) {
        method_46421(x);
        method_46419(y);
    }
}
