package com.mojang.brigadier.context;

import java.util.Map;

/** Stand-in for Brigadier's CommandContext: the source and the parsed arguments. */
public class CommandContext<S> {
    private static final Map<Class<?>, Class<?>> BOXED = Map.of(
            int.class, Integer.class, long.class, Long.class, double.class, Double.class,
            float.class, Float.class, boolean.class, Boolean.class);

    private final S source;
    private final Map<String, Object> arguments;

    /**
     * The input is ignored in this stub, unlike Brigadier's CommandContext, which keeps it and
     * returns it from getInput().
     */
    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Class<?> boxed = BOXED.getOrDefault(clazz, clazz);
        if (!boxed.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                    + value.getClass().getSimpleName() + ", not " + clazz);
        }
        return (V) value;
    }
}
