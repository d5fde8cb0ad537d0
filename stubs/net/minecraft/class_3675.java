package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's InputUtil (intermediary class_3675): keys by type and code, and whether
 * a key is held in a window (the window keeps the held keys the host sets, standing in for GLFW).
 */
public class class_3675 {
    /** UNKNOWN_KEY: the keyboard key with code -1. */
    public static final class_306 field_16237 = class_307.field_1668.method_1447(-1);

    /** isKeyPressed: whether the keyboard key {@code code} is held in {@code window}. */
    public static boolean method_15987(class_1041 window, int code) {
        return window != null && window.isKeyDown(code);
    }

    /** Stand-in for InputUtil.Key: one key of one type; instances are shared per type and code. */
    public static class class_306 {
        private final class_307 type;
        private final int code;

        private class_306(class_307 type, int code) {
            this.type = type;
            this.code = code;
        }

        /** getCategory */
        public class_307 method_1442() {
            return type;
        }

        /** getCode */
        public int method_1444() {
            return code;
        }

        @Override
        public String toString() {
            return type + ":" + code;
        }
    }

    /** Stand-in for InputUtil.Type: keyboard keys by key code. */
    public enum class_307 {
        field_1668; // KEYSYM

        private final Map<Integer, class_306> keys = new HashMap<>();

        /** createFromCode: the shared key of this type with that code. */
        public synchronized class_306 method_1447(int code) {
            return keys.computeIfAbsent(code, c -> new class_306(this, c));
        }
    }
}
