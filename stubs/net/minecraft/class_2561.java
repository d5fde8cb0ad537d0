package net.minecraft;

import java.util.List;
import java.util.Optional;

/**
 * Stand-in for Minecraft's Text (intermediary class_2561): a chat component made of its own
 * content (a literal string or a translation key with arguments), a {@link class_2583} style and
 * a list of sibling texts appended after it. {@link class_5250} is the one implementation.
 */
public interface class_2561 extends class_5348 {

    /** getStyle. */
    class_2583 method_10866();

    /** getSiblings. */
    List<class_2561> method_10855();

    /** Visits this text's own content only (no siblings), as a styled piece. */
    <T> Optional<T> visitContent(class_5246<T> visitor, class_2583 style);

    /** Visits this text's own content only (no siblings), as a plain piece. */
    <T> Optional<T> visitContent(class_5245<T> visitor);

    @Override
    default <T> Optional<T> method_27657(class_5245<T> visitor) {
        Optional<T> result = visitContent(visitor);
        if (result.isPresent()) {
            return result;
        }
        for (class_2561 sibling : method_10855()) {
            result = sibling.method_27657(visitor);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    @Override
    default <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style) {
        class_2583 own = method_10866().method_27702(style);
        Optional<T> result = visitContent(visitor, own);
        if (result.isPresent()) {
            return result;
        }
        for (class_2561 sibling : method_10855()) {
            result = sibling.method_27658(visitor, own);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    /** copy: a new mutable text with the same content, style and (copied list of) siblings. */
    default class_5250 method_27661() {
        class_5250 copy = method_27662();
        copy.method_10862(method_10866());
        for (class_2561 sibling : method_10855()) {
            copy.method_10852(sibling);
        }
        return copy;
    }

    /** copyContentOnly: a new mutable text with this content, empty style and no siblings. */
    class_5250 method_27662();

    /** literal. */
    static class_5250 method_43470(String string) {
        return class_5250.literal(string);
    }

    /** translatable. */
    static class_5250 method_43471(String key) {
        return class_5250.translatable(key);
    }

    /** empty. */
    static class_5250 method_43473() {
        return class_5250.literal("");
    }
}
