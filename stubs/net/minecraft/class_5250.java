package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Minecraft's MutableText (intermediary class_5250): the one Text implementation.
 * Its content is either a literal string or a translation key with arguments; a translation is
 * resolved through {@link class_2477} (Language) when the text is read, falling back to the key.
 * It keeps its style and siblings and can be appended to and restyled in place.
 */
public final class class_5250 implements class_2561 {

    private static final Pattern ARG_FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String literal;
    private final String translationKey;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    private class_5250(String literal, String translationKey, Object[] args) {
        this.literal = literal;
        this.translationKey = translationKey;
        this.args = args;
    }

    static class_5250 literal(String string) {
        return new class_5250(string == null ? "" : string, null, null);
    }

    static class_5250 translatable(String key, Object... args) {
        return new class_5250(null, key, args == null ? new Object[0] : args);
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public List<class_2561> method_10855() {
        return siblings;
    }

    /** setStyle. */
    public class_5250 method_10862(class_2583 style) {
        this.style = style == null ? class_2583.field_24360 : style;
        return this;
    }

    /** append(Text). */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** append(String): appends a literal text. */
    public class_5250 method_27693(String text) {
        return method_10852(class_2561.method_43470(text));
    }

    /** styled: replaces the style with the operator's result. */
    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        return method_10862(styleUpdater.apply(style));
    }

    /** formatted(Formatting). */
    public class_5250 method_27692(class_124 formatting) {
        return method_10862(style.method_27706(formatting));
    }

    @Override
    public class_5250 method_27662() {
        return new class_5250(literal, translationKey, args == null ? null : args.clone());
    }

    @Override
    public <T> Optional<T> visitContent(class_5245<T> visitor) {
        if (literal != null) {
            return literal.isEmpty() ? Optional.empty() : visitor.accept(literal);
        }
        for (Object part : translationParts()) {
            Optional<T> result = part instanceof class_2561 text
                    ? text.method_27657(visitor) : visitor.accept((String) part);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    @Override
    public <T> Optional<T> visitContent(class_5246<T> visitor, class_2583 style) {
        if (literal != null) {
            return literal.isEmpty() ? Optional.empty() : visitor.accept(style, literal);
        }
        for (Object part : translationParts()) {
            Optional<T> result = part instanceof class_2561 text
                    ? text.method_27658(visitor, style) : visitor.accept(style, (String) part);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    /**
     * The translation split into pieces: Strings for the template's own text and plain arguments,
     * Texts for Text arguments. "%s" takes the next argument, "%n$s" argument n, "%%" is a percent
     * sign. A key without a translation yields the key itself; a template asking for a missing
     * argument yields the template as written.
     */
    private List<Object> translationParts() {
        String template = class_2477.method_10517().method_4679(translationKey, translationKey);
        List<Object> parts = new ArrayList<>();
        Matcher m = ARG_FORMAT.matcher(template);
        int next = 0;
        int end = 0;
        while (m.find(end)) {
            if (m.start() > end) {
                parts.add(template.substring(end, m.start()));
            }
            String type = m.group(2);
            if ("%".equals(type) && m.group(1) == null) {
                parts.add("%");
            } else if ("s".equals(type)) {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (index < 0 || index >= args.length) {
                    // A missing argument makes the whole translation show as written, as in Minecraft.
                    return List.of(template);
                }
                Object arg = args[index];
                parts.add(arg instanceof class_2561 ? arg : String.valueOf(arg));
            } else {
                // An unsupported format leaves the template as written.
                parts.add(m.group());
            }
            end = m.end();
        }
        if (end < template.length()) {
            parts.add(template.substring(end));
        }
        return parts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof class_5250 other)) {
            return false;
        }
        return Objects.equals(literal, other.literal)
                && Objects.equals(translationKey, other.translationKey)
                && Arrays.equals(args, other.args)
                && style.equals(other.style)
                && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, translationKey, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        String content = literal != null ? "literal{" + literal + "}"
                : "translation{key='" + translationKey + "', args=" + Arrays.toString(args) + "}";
        return content + (style.method_10967() ? "" : "[style=" + style + "]")
                + (siblings.isEmpty() ? "" : "[siblings=" + siblings + "]");
    }
}
