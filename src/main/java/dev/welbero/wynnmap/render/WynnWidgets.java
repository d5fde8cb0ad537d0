/*
 * Builds settings controls on top of the game's widget classes and paints them with WynnUi. Button
 * draws a WynnUi button surface with centred text, and sends both clicks and three accepted keys
 * to press(). Cycle keeps that surface but overrides press() to step through a fixed array, report
 * the new value and rewrite its message; onOff is a Cycle over true and false. Slider keeps the
 * base slider's behaviour and replaces only the drawing, with a label and a filled track.
 */
package dev.welbero.wynnmap.render;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_6382;

/**
 * Minimal, Wynn-styled widgets: a generic button, a value Cycle, an on/off toggle and a
 * slider, all sharing one palette so they read as a single control family.
 */
public final class WynnWidgets {
    private WynnWidgets() {
    }

    /** Base styled button: a 9-sliced Wynn surface, gold text on hover, parchment otherwise, faint when inactive. */
    public static class Button extends class_339 {
        /**
         * May be null, in which case press() does nothing; Cycle passes null and overrides press()
         * instead.
         */
        private final Runnable onPress;

        public Button(int x, int y, int width, int height, class_2561 message, Runnable onPress) {
            super(x, y, width, height, message);
            this.onPress = onPress;
        }

        protected void press() {
            if (onPress != null) {
                onPress.run();
            }
        }

        @Override
        protected void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
            WynnUi.button(ctx, method_46426(), method_46427(), method_46426() + method_25368(),
                    method_46427() + method_25364(), field_22763 && method_25367());

            // The inactive check comes first, so a disabled button under the mouse stays faint
            // rather than gold.
            int color = !field_22763 ? WynnUi.TEXT_FAINT : method_25367() ? WynnUi.GOLD : WynnUi.PARCHMENT;
            class_310 mc = class_310.method_1551();
            ctx.method_27534(mc.field_1772, method_25369(),
                    method_46426() + method_25368() / 2, method_46427() + (method_25364() - 8) / 2, color);
        }

        @Override
        public void method_25348(class_11909 input, boolean doubled) {
            // The same sound-then-press sequence is used by the key handler below.
            method_25354(class_310.method_1551().method_1483());
            press();
        }

        @Override
        public boolean method_25404(class_11908 input) {
            // Fires only for the three listed key codes, and only when both flags are set; every
            // other case returns false as unhandled.
            if (field_22763 && field_22764
                    && (input.comp_4795() == 257 || input.comp_4795() == 335 || input.comp_4795() == 32)) {
                method_25354(class_310.method_1551().method_1483());
                press();
                return true;
            }
            return false;
        }

        @Override
        protected void method_47399(class_6382 builder) {
            method_37021(builder);
        }
    }

    /**
     * Single-line value cycler: clicking steps to the next value and rewrites "Label: Value",
     * mirroring the vanilla option-button feel over a Wynn Button surface.
     */
    public static class Cycle<T> extends Button {
        private final class_2561 label;
        private final T[] values;
        private final Function<T, class_2561> valueText;
        private final Consumer<T> onChange;
        /**
         * Position of the current value in values. It stays 0 if initial matches nothing, and when
         * there are duplicate matches the last one wins.
         */
        private int index;

        public Cycle(int x, int y, int width, int height, class_2561 label, T[] values,
                     Function<T, class_2561> valueText, T initial, Consumer<T> onChange) {
            // The message starts empty and the action is null, because press() is overridden;
            // updateMessage sets the real text once the fields are assigned.
            super(x, y, width, height, class_2561.method_43473(), null);
            this.label = label;
            this.values = values;
            this.valueText = valueText;
            this.onChange = onChange;
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(initial)) {
                    index = i;
                }
            }
            // values must be non-empty, because this reads values[index] straight away.
            updateMessage();
        }

        @Override
        protected void press() {
            // Wraps back to the start: with three values, index 2 becomes 0. onChange runs before
            // the message is rewritten.
            index = (index + 1) % values.length;
            onChange.accept(values[index]);
            updateMessage();
        }

        private void updateMessage() {
            class_2561 value = valueText.apply(values[index]);
            // An empty label shows only the value text; otherwise the message is the label, then
            // ": ", then the value.
            method_25355(label.getString().isEmpty() ? value.method_27661()
                    : label.method_27661().method_27693(": ").method_10852(value));
        }
    }

    /** Convenience toggle using vanilla's on/off strings. */
    public static Cycle<Boolean> onOff(int x, int y, int width, int height, class_2561 label,
                                       boolean initial, Consumer<Boolean> onChange) {
        // Because true comes before false, an "on" toggle turns off on the first click; an initial
        // value of false starts at index 1.
        return new Cycle<>(x, y, width, height, label, new Boolean[]{true, false},
                value -> class_2561.method_43471(value ? "options.on" : "options.off"), initial, onChange);
    }

    /** Wynn-styled slider that draws a centred label above a value track. */
    public abstract static class Slider extends class_357 {
        protected Slider(int x, int y, int width, int height, class_2561 text, double value) {
            super(x, y, width, height, text, value);
        }

        @Override
        public void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
            // The background is always drawn with hover off; only the label colour reacts to
            // hover.
            WynnUi.button(ctx, method_46426(), method_46427(), method_46426() + method_25368(),
                    method_46427() + method_25364(), false);

            boolean selected = method_25367();
            class_310 mc = class_310.method_1551();
            ctx.method_27534(mc.field_1772, method_25369(),
                    method_46426() + method_25368() / 2, method_46427() + 2, selected ? WynnUi.GOLD : WynnUi.PARCHMENT);

            /* slider track with a filled part and a thin marker at the value */
            int trackLeft = method_46426() + 5;
            int trackRight = method_46426() + method_25368() - 5;
            // The track sits 5 pixels in from each side, is 6 pixels tall and ends 3 pixels above
            // the bottom edge.
            int trackTop = method_46427() + method_25364() - 9;
            int trackBottom = method_46427() + method_25364() - 3;
            ctx.method_25294(trackLeft, trackTop, trackRight, trackBottom, 0xC0140D08);
            // The fill length is field_22753 times the track width: a slider 150 wide has a
            // 140-wide track, so 0.5 fills 70 pixels.
            int fill = (int) Math.round(field_22753 * (trackRight - trackLeft));
            // At zero fill, both the coloured part and the marker are skipped.
            if (fill > 0) {
                ctx.method_25294(trackLeft, trackTop, trackLeft + fill, trackBottom, selected ? WynnUi.GOLD : 0xFFE0B040);
                // A marker two pixels wide, centred on the end of the fill, extending one pixel
                // above and below the track.
                ctx.method_25294(trackLeft + fill - 1, trackTop - 1, trackLeft + fill + 1, trackBottom + 1, 0xFFFFF4D8);
            }
        }
    }
}
