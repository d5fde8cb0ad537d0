package net.minecraft;

/**
 * Stand-in for Minecraft's DisplayEntity (intermediary class_8113), with its text display
 * (class_8123) and item display (class_8122) kinds.
 */
public class class_8113 extends class_1297 {

    /** Stand-in for DisplayEntity.ItemDisplayEntity: shows an item stack. */
    public static class class_8122 extends class_8113 {
        private class_1799 stack;

        public class_8122(class_1799 stack) {
            this.stack = stack;
        }

        /** getItemStack */
        public class_1799 method_48900() {
            return stack;
        }

        @Override
        public String toString() {
            return "item display " + stack;
        }
    }

    /** Stand-in for DisplayEntity.TextDisplayEntity: shows a text. */
    public static class class_8123 extends class_8113 {
        private class_2561 text;

        public class_8123(class_2561 text) {
            this.text = text;
        }

        /** getText */
        public class_2561 method_48915() {
            return text;
        }

        @Override
        public String toString() {
            return "text display '" + text.getString() + "'";
        }
    }
}
