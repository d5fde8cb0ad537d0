package net.minecraft;

/**
 * Stand-in for Minecraft's SliderWidget (intermediary class_357): a value from 0 to 1 set by
 * clicking or dragging along the track (4 px in from each end), or with the arrow keys after
 * Enter/Space; each change applies the value and updates the message.
 */
public abstract class class_357 extends class_339 {
    /** value. */
    protected double field_22753;
    private boolean sliderFocused;

    public class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        this.field_22753 = value;
    }

    @Override
    public void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_27534(class_310.method_1551().field_1772, method_25369(),
                method_46426() + method_25368() / 2, method_46427() + (method_25364() - 8) / 2,
                field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @Override
    protected void method_47399(class_6382 builder) {
        builder.method_37034(class_6381.TITLE, method_25369());
    }

    @Override
    public void method_25365(boolean focused) {
        super.method_25365(focused);
        if (!focused) {
            sliderFocused = false;
        }
    }

    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        method_25345(click.comp_4798());
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int key = input.comp_4795();
        if (key == 257 || key == 335 || key == 32) {
            sliderFocused = !sliderFocused;
            return true;
        }
        if (sliderFocused && (key == 263 || key == 262)) {
            float step = key == 263 ? -1.0F : 1.0F;
            method_25347(field_22753 + step / (method_25368() - 8));
            return true;
        }
        return false;
    }

    /** setValueFromMouse. */
    private void method_25345(double mouseX) {
        method_25347((mouseX - (method_46426() + 4)) / (method_25368() - 8));
    }

    /** setValue: clamped to 0..1; applied only when it changed, the message always updated. */
    private void method_25347(double value) {
        double old = field_22753;
        field_22753 = Math.max(0.0, Math.min(1.0, value));
        if (old != field_22753) {
            method_25344();
        }
        method_25346();
    }

    @Override
    protected void method_25349(class_11909 click, double offsetX, double offsetY) {
        method_25345(click.comp_4798());
        super.method_25349(click, offsetX, offsetY);
    }

    @Override
    public void method_25354(class_1144 soundManager) {
    }

    @Override
    public void method_25357(class_11909 click) {
        super.method_25354(class_310.method_1551().method_1483());
    }

    /** updateMessage. */
    protected abstract void method_25346();

    /** applyValue. */
    protected abstract void method_25344();
}
