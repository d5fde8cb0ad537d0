package net.minecraft;

import java.util.Optional;

/**
 * Stand-in for Minecraft's StringVisitable (intermediary class_5348): something that hands its
 * string pieces, with or without their styles, to a visitor until the visitor returns a value.
 */
public interface class_5348 {

    /** Plain visit: each piece of text in order; stops at the first non-empty result. */
    <T> Optional<T> method_27657(class_5245<T> visitor);

    /** Styled visit: each piece with its effective style (own style over {@code style}). */
    <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style);

    /** getString: every piece joined. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        method_27657(s -> {
            sb.append(s);
            return Optional.empty();
        });
        return sb.toString();
    }

    /** Stand-in for StringVisitable.Visitor. */
    @FunctionalInterface
    interface class_5245<T> {
        Optional<T> accept(String asString);
    }

    /** Stand-in for StringVisitable.StyledVisitor. */
    @FunctionalInterface
    interface class_5246<T> {
        Optional<T> accept(class_2583 style, String asString);
    }
}
