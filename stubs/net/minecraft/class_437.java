package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

/**
 * Stand-in for Minecraft's Screen (intermediary class_437): a titled parent element with
 * children (added through addDrawableChild / addSelectableChild), drawables it renders, and
 * Minecraft's input contract: clicks and scrolls go to the child under the cursor, drags,
 * releases, keys and typed characters to the focused child, Tab moves focus between widgets and
 * Escape closes the screen. The client sets it up with {@link #method_25423}, which also fires
 * Fabric's ScreenEvents BEFORE_INIT / AFTER_INIT as Fabric API's hook does.
 */
public abstract class class_437 extends class_362 implements class_4068 {
    /** title. */
    protected final class_2561 field_22785;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    /** client. */
    protected class_310 field_22787;
    /** width. */
    public int field_22789;
    /** height. */
    public int field_22790;
    /** textRenderer. */
    protected class_327 field_22793;
    private boolean screenInitialized;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** getTitle. */
    public class_2561 method_25440() {
        return field_22785;
    }

    /** render: draws every drawable child. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        for (class_4068 drawable : drawables) {
            drawable.method_25394(context, mouseX, mouseY, deltaTicks);
        }
    }

    /** renderWithTooltip: the background, then the screen. This is what the client calls each frame. */
    public final void method_47413(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        method_25420(context, mouseX, mouseY, deltaTicks);
        method_25394(context, mouseX, mouseY, deltaTicks);
    }

    /** renderBackground: nothing visible. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (input.isEscape() && method_25422()) {
            method_25419();
            return true;
        }
        if (super.method_25404(input)) {
            return true;
        }
        if (input.comp_4795() == 258) {
            moveFocus(!input.hasShift());
        }
        return false;
    }

    /** Tab navigation: focus the next (or previous) visible, active widget, wrapping round. */
    private void moveFocus(boolean forward) {
        List<class_339> widgets = new ArrayList<>();
        for (class_364 child : children) {
            if (child instanceof class_339 widget && widget.isInteractable()) {
                widgets.add(widget);
            }
        }
        if (widgets.isEmpty()) {
            return;
        }
        int index = widgets.indexOf(method_25399());
        int next;
        if (index < 0) {
            next = forward ? 0 : widgets.size() - 1;
        } else {
            next = Math.floorMod(index + (forward ? 1 : -1), widgets.size());
        }
        method_25395(widgets.get(next));
    }

    /** shouldCloseOnEsc. */
    public boolean method_25422() {
        return true;
    }

    /** close: back to no screen. */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** addDrawableChild. */
    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
        drawables.add(child);
        return method_25429(child);
    }

    /** addSelectableChild. */
    protected <T extends class_364 & class_6379> T method_25429(T child) {
        children.add(child);
        return child;
    }

    /** clearChildren. */
    protected void method_37067() {
        drawables.clear();
        children.clear();
    }

    @Override
    public List<? extends class_364> method_25396() {
        return children;
    }

    /**
     * init(client, width, height): what the client calls when it shows the screen. Sets client,
     * text renderer and size; runs {@link #method_25426} the first time, a rebuild afterwards.
     */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        ScreenEvents.BEFORE_INIT.invoker().beforeInit(client, this, width, height);
        if (!screenInitialized) {
            method_25426();
        } else {
            method_41843();
        }
        screenInitialized = true;
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    /** clearAndInit: drops every child and focus, then builds the screen again. */
    protected void method_41843() {
        method_37067();
        method_25395(null);
        method_25426();
    }

    /** init: the screen adds its widgets here. */
    protected void method_25426() {
    }

    /** tick. */
    public void method_25393() {
    }

    /** removed: called when the client replaces this screen. */
    public void method_25432() {
    }

    /** shouldPause. */
    public boolean method_25421() {
        return true;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return true;
    }
}
