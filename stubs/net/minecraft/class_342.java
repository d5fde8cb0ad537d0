/*
 * Editing, cursor movement, word skipping and clipboard keys follow TextFieldWidget; scrolling,
 * drawing and narration are simpler than Minecraft's, as noted where they differ.
 */
package net.minecraft;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Stand-in for Minecraft's TextFieldWidget (intermediary class_342): a one-line text box with a
 * maximum length, a predicate every edit must pass, a listener told of changes, a cursor with a
 * selection, and editing by typed characters and keys (arrows, Home/End, Backspace/Delete,
 * Ctrl+A/C/V/X with the client's clipboard) while focused. It draws its visible text, or the
 * placeholder while empty and unfocused.
 */
public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private boolean drawsBackground = true;
    private boolean editable = true;
    private int firstCharacterIndex;
    private int selectionStart;
    private int selectionEnd;
    private Consumer<String> changedListener;
    private Predicate<String> textPredicate = Objects::nonNull;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    /** setChangedListener. */
    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    /** setText: refused when the predicate rejects it; cut to the maximum length. */
    public void method_1852(String text) {
        if (!textPredicate.test(text)) {
            return;
        }
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        setCursor(this.text.length(), false);
        selectionEnd = selectionStart;
        onChanged(text);
    }

    /** getText. */
    public String method_1882() {
        return text;
    }

    /** getSelectedText. */
    public String method_1866() {
        return text.substring(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd));
    }

    /** setTextPredicate. */
    public void method_1890(Predicate<String> textPredicate) {
        this.textPredicate = textPredicate;
    }

    /** setMaxLength: also cuts the current text. */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            onChanged(text);
        }
    }

    /** setDrawsBackground. */
    public void method_1858(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    /** setPlaceholder. */
    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * write: replaces the selection with the text, leaving out characters that cannot be typed
     * and whatever does not fit; nothing changes when the result fails the predicate.
     */
    public void method_1867(String insert) {
        int from = Math.min(selectionStart, selectionEnd);
        int to = Math.max(selectionStart, selectionEnd);
        int room = maxLength - text.length() - (from - to);
        if (room <= 0) {
            return;
        }
        StringBuilder clean = new StringBuilder();
        insert.codePoints().filter(class_342::isValidChar).forEach(clean::appendCodePoint);
        String piece = clean.toString();
        int length = piece.length();
        if (room < length) {
            if (Character.isHighSurrogate(piece.charAt(room - 1))) {
                room--;
            }
            piece = piece.substring(0, room);
            length = room;
        }
        String result = new StringBuilder(text).replace(from, to, piece).toString();
        if (!textPredicate.test(result)) {
            return;
        }
        text = result;
        setSelectionStart(from + length);
        selectionEnd = selectionStart;
        onChanged(text);
    }

    private static boolean isValidChar(int c) {
        return c != 167 && c >= 32 && c != 127;
    }

    private void onChanged(String newText) {
        if (changedListener != null) {
            changedListener.accept(newText);
        }
    }

    private void erase(int offset, boolean words) {
        if (text.isEmpty()) {
            return;
        }
        if (selectionEnd != selectionStart) {
            method_1867("");
            return;
        }
        int target = words ? wordSkipPosition(offset, selectionStart) : cursorPosWithOffset(offset);
        int from = Math.min(target, selectionStart);
        int to = Math.max(target, selectionStart);
        if (from == to) {
            return;
        }
        String result = new StringBuilder(text).delete(from, to).toString();
        if (!textPredicate.test(result)) {
            return;
        }
        text = result;
        setCursor(from, false);
    }

    private int cursorPosWithOffset(int offset) {
        int pos = selectionStart;
        if (offset < 0) {
            for (int i = 0; i < -offset && pos > 0; i++) {
                pos = text.offsetByCodePoints(pos, -1);
            }
        } else {
            for (int i = 0; i < offset && pos < text.length(); i++) {
                pos = text.offsetByCodePoints(pos, 1);
            }
        }
        return pos;
    }

    private int wordSkipPosition(int offset, int from) {
        int pos = from;
        boolean back = offset < 0;
        for (int n = 0; n < Math.abs(offset); n++) {
            if (back) {
                while (pos > 0 && text.charAt(pos - 1) == ' ') {
                    pos--;
                }
                while (pos > 0 && text.charAt(pos - 1) != ' ') {
                    pos--;
                }
            } else {
                int space = text.indexOf(' ', pos);
                if (space == -1) {
                    pos = text.length();
                } else {
                    pos = space;
                    while (pos < text.length() && text.charAt(pos) == ' ') {
                        pos++;
                    }
                }
            }
        }
        return pos;
    }

    /** Moves the cursor; with select the selection's other end stays. Tells the listener. */
    public void setCursor(int cursor, boolean select) {
        setSelectionStart(cursor);
        if (!select) {
            selectionEnd = selectionStart;
        }
        onChanged(text);
    }

    private void setSelectionStart(int cursor) {
        selectionStart = Math.max(0, Math.min(cursor, text.length()));
        if (firstCharacterIndex > text.length()) {
            firstCharacterIndex = text.length();
        }
        if (selectionStart < firstCharacterIndex) {
            firstCharacterIndex = selectionStart;
        }
        // The first shown character is chosen by counting characters at the fixed CHAR_WIDTH, and
        // the view moves only as far as needed to keep the cursor in it; Minecraft instead
        // measures the shown text with the text renderer to decide how far to scroll.
        int visible = Math.max(1, innerWidth() / class_327.CHAR_WIDTH);
        if (selectionStart > firstCharacterIndex + visible) {
            firstCharacterIndex = selectionStart - visible;
        }
    }

    private int innerWidth() {
        return drawsBackground ? field_22758 - 8 : field_22758;
    }

    private int textX() {
        return drawsBackground ? method_46426() + 4 : method_46426();
    }

    private int textY() {
        return drawsBackground ? method_46427() + (field_22759 - 8) / 2 : method_46427();
    }

    /** Focused, visible, active and editable. */
    public boolean isActive() {
        return isInteractable() && method_25370() && editable;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (!isInteractable() || !method_25370()) {
            return false;
        }
        switch (input.comp_4795()) {
            case 263 -> setCursor(input.hasCtrl() ? wordSkipPosition(-1, selectionStart) : cursorPosWithOffset(-1),
                    input.hasShift());
            case 262 -> setCursor(input.hasCtrl() ? wordSkipPosition(1, selectionStart) : cursorPosWithOffset(1),
                    input.hasShift());
            case 259 -> {
                if (editable) {
                    erase(-1, input.hasCtrl());
                }
            }
            case 261 -> {
                if (editable) {
                    erase(1, input.hasCtrl());
                }
            }
            case 268 -> setCursor(0, input.hasShift());
            case 269 -> setCursor(text.length(), input.hasShift());
            default -> {
                boolean ctrlOnly = input.hasCtrl() && !input.hasShift() && !input.hasAlt();
                class_309 keyboard = class_310.method_1551().field_1774;
                if (ctrlOnly && input.comp_4795() == 65) {
                    setCursor(text.length(), false);
                    selectionEnd = 0;
                    return true;
                }
                if (ctrlOnly && input.comp_4795() == 67) {
                    keyboard.method_1455(method_1866());
                    return true;
                }
                if (ctrlOnly && input.comp_4795() == 86) {
                    if (editable) {
                        method_1867(keyboard.method_1460());
                    }
                    return true;
                }
                if (ctrlOnly && input.comp_4795() == 88) {
                    keyboard.method_1455(method_1866());
                    if (editable) {
                        method_1867("");
                    }
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean method_25400(class_11905 input) {
        if (!isActive()) {
            return false;
        }
        if (input.method_74227()) {
            if (editable) {
                method_1867(input.method_74226());
            }
            return true;
        }
        return false;
    }

    private int cursorPosAt(class_11909 click) {
        int width = Math.min((int) Math.floor(click.comp_4798()) - textX(), innerWidth());
        String shown = text.substring(firstCharacterIndex);
        return firstCharacterIndex + textRenderer.method_27523(shown, Math.max(0, width)).length();
    }

    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        if (doubled) {
            int at = cursorPosAt(click);
            setCursor(wordSkipPosition(-1, at), false);
            setCursor(wordSkipPosition(1, at), true);
        } else {
            setCursor(cursorPosAt(click), click.hasShift());
        }
    }

    @Override
    protected void method_25349(class_11909 click, double offsetX, double offsetY) {
        setCursor(cursorPosAt(click), true);
    }

    @Override
    public void method_25354(class_1144 soundManager) {
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        // Only the text or the placeholder is recorded; Minecraft also draws the background
        // texture when drawsBackground is set, the blinking cursor and the selection highlight,
        // none of which this stub draws.
        int color = editable ? 0xFFE0E0E0 : 0xFF707070;
        String shown = textRenderer.method_27523(text.substring(firstCharacterIndex), innerWidth());
        if (!shown.isEmpty()) {
            context.method_51433(textRenderer, shown, textX(), textY(), color, true);
        } else if (placeholder != null && !method_25370()) {
            context.method_27535(textRenderer, placeholder, textX(), textY(), color);
        }
    }

    @Override
    protected void method_47399(class_6382 builder) {
        // Minecraft narrates the field through the narration.edit_box translation of its message;
        // this stub narrates the message and the current text joined as literal text.
        builder.method_37034(class_6381.TITLE, class_2561.method_43470(method_25369().getString() + ": " + text));
    }
}
