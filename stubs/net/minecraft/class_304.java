package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Minecraft's KeyBinding (intermediary class_304): a named binding to a key in a
 * category that counts queued presses and tracks whether its key is held. The host drives it like
 * the game's keyboard handler: {@link #method_1420} for a press, {@link #method_1416} for the held
 * state. Bindings registered through Fabric's KeyBindingHelper go through {@link #register}, which
 * refuses a second binding with the same id.
 */
public class class_304 {
    private static final Map<String, class_304> KEYS_BY_ID = new LinkedHashMap<>();
    private static final Map<class_3675.class_306, List<class_304>> KEY_TO_BINDINGS = new HashMap<>();
    private static final List<class_304> REGISTERED = new ArrayList<>();

    private final String translationKey;
    private final class_3675.class_306 defaultKey;
    private class_3675.class_306 boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.defaultKey = type.method_1447(code);
        this.boundKey = this.defaultKey;
        KEYS_BY_ID.put(translationKey, this);
        KEY_TO_BINDINGS.computeIfAbsent(boundKey, k -> new ArrayList<>()).add(this);
    }

    /** wasPressed: consumes one queued press. */
    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    /** isPressed: whether the bound key is held. */
    public boolean method_1434() {
        return pressed;
    }

    /** matchesKey: whether a key event is for this binding's bound keyboard key. */
    public boolean method_1417(class_11908 input) {
        return boundKey.method_1442() == class_3675.class_307.field_1668 && boundKey.method_1444() == input.comp_4795();
    }

    public class_3675.class_306 getBoundKey() {
        return boundKey;
    }

    /** onKeyPressed: queues one press on every binding bound to the key. */
    public static void method_1420(class_3675.class_306 key) {
        for (class_304 binding : KEY_TO_BINDINGS.getOrDefault(key, List.of())) {
            binding.timesPressed++;
        }
    }

    /** setKeyPressed: sets the held state of every binding bound to the key. */
    public static void method_1416(class_3675.class_306 key, boolean pressed) {
        for (class_304 binding : KEY_TO_BINDINGS.getOrDefault(key, List.of())) {
            binding.pressed = pressed;
        }
    }

    /** unpressAll: releases every binding and drops its queued presses (done when a screen opens). */
    public static void method_1437() {
        for (class_304 binding : KEYS_BY_ID.values()) {
            binding.timesPressed = 0;
            binding.pressed = false;
        }
    }

    /** Fabric's key binding registry: adds a mod binding, refusing a second one with the same id. */
    public static class_304 register(class_304 binding) {
        for (class_304 existing : REGISTERED) {
            if (existing == binding) {
                throw new RuntimeException("Attempted to register a key binding twice: " + binding.translationKey);
            }
            if (existing.translationKey.equals(binding.translationKey)) {
                throw new RuntimeException("Attempted to register two key bindings with equal ID: "
                        + binding.translationKey + "!");
            }
        }
        REGISTERED.add(binding);
        return binding;
    }

    @Override
    public String toString() {
        return translationKey + "=" + boundKey;
    }

    /** Stand-in for KeyBinding.Category: a key binding category identified by an Identifier. */
    public record class_11900(class_2960 id) {
        private static final List<class_11900> CATEGORIES = new ArrayList<>();

        /** create: registers a new category; an id may be used once. */
        public static class_11900 method_74698(class_2960 id) {
            class_11900 category = new class_11900(id);
            if (CATEGORIES.contains(category)) {
                throw new IllegalArgumentException("Category '" + id + "' is already registered.");
            }
            CATEGORIES.add(category);
            return category;
        }
    }
}
