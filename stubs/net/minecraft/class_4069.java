package net.minecraft;

import java.util.List;
import java.util.Optional;

/**
 * Stand-in for Minecraft's ParentElement (intermediary class_4069): an element with children.
 * Clicks and scrolls go to the child under the cursor (a click also focuses it and, with the
 * left button, starts a drag); drags, releases, keys and typed characters go to the focused
 * child.
 */
public interface class_4069 extends class_364 {

    /** children. */
    List<? extends class_364> method_25396();

    /** hoveredElement: the first child under the cursor. */
    default Optional<class_364> method_19355(double mouseX, double mouseY) {
        for (class_364 element : method_25396()) {
            if (element.method_25405(mouseX, mouseY)) {
                return Optional.of(element);
            }
        }
        return Optional.empty();
    }

    @Override
    default boolean method_25402(class_11909 click, boolean doubled) {
        Optional<class_364> hovered = method_19355(click.comp_4798(), click.comp_4799());
        if (hovered.isEmpty()) {
            return false;
        }
        class_364 element = hovered.get();
        if (element.method_25402(click, doubled) && element.isClickable()) {
            method_25395(element);
            if (click.method_74245() == 0) {
                method_25398(true);
            }
        }
        return true;
    }

    @Override
    default boolean method_25406(class_11909 click) {
        if (click.method_74245() == 0 && method_25397()) {
            method_25398(false);
            if (method_25399() != null) {
                return method_25399().method_25406(click);
            }
        }
        return false;
    }

    @Override
    default boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (method_25399() != null && method_25397() && click.method_74245() == 0) {
            return method_25399().method_25403(click, offsetX, offsetY);
        }
        return false;
    }

    @Override
    default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return method_19355(mouseX, mouseY)
                .filter(element -> element.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount))
                .isPresent();
    }

    @Override
    default boolean method_25404(class_11908 input) {
        return method_25399() != null && method_25399().method_25404(input);
    }

    @Override
    default boolean method_16803(class_11908 input) {
        return method_25399() != null && method_25399().method_16803(input);
    }

    @Override
    default boolean method_25400(class_11905 input) {
        return method_25399() != null && method_25399().method_25400(input);
    }

    /** isDragging. */
    boolean method_25397();

    /** setDragging. */
    void method_25398(boolean dragging);

    /** getFocused. */
    class_364 method_25399();

    /** setFocused(Element). */
    void method_25395(class_364 focused);

    @Override
    default void method_25365(boolean focused) {
    }

    @Override
    default boolean method_25370() {
        return method_25399() != null;
    }
}
